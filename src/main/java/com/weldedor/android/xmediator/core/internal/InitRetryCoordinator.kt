package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.helperCategory
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.delay
import retrofit2.HttpException
import kotlin.time.Duration.Companion.seconds

/**
 * Coordinates the initialization process with retry logic and fallback mechanisms.
 *
 * This class encapsulates the retry logic for SDK initialization, including:
 * - Retries with a fixed delay between attempts.
 * - Special handling for HTTP 512 (server error) responses.
 * - Fallback to cached configuration when the retries fail.
 *
 * @property initService The service responsible for making init requests.
 * @property errorTracker The tracker for initialization errors.
 * @property connectivityGate The gate for waiting on connectivity, if any.
 */
internal class InitRetryCoordinator(
    private val retryScheduler: RetryScheduler?,
    private val initService: InitService,
    private val errorTracker: InitErrorTracker,
    private val connectivityMonitor: ConnectivityMonitor?,
    private val connectivityGate: ConnectivityGate?,
) : InitCoordinator {

    companion object {
        private const val INIT_CONTAINER_CONNECTIVITY_GATING_TIMEOUT_SECONDS = 15L
    }

    /**
     * Initializes the SDK with a retry mechanism.
     *
     * It attempts the request up to 2 times, with a 2-second delay between attempts.
     * Each attempt may first wait for connectivity.
     *
     * @param request The init request parameters.
     * @return A [InitDto] object on success.
     * @throws Exception if all retry attempts fail.
     */
    override suspend fun initWithRetry(request: InitRequest): InitDto {
        // With attempts = 2: one caught try, a 2000 ms pause, then a final try whose error
        // propagates. Each try may first wait up to 15 s for connectivity.
        return retryWithDelay(
            attempts = 2,
            delayMillis = 2000L,
        ) {
            waitForConnectivity()
            initService.requestInit(request)
        }.apply {
            // This marks the result as fetched now, not loaded from cache.
            setSource(ConfigSource.NONE)
        }
    }

    /**
     * Initializes the SDK with a fallback mechanism.
     *
     * This method first attempts to initialize with a retry policy ([initWithRetry]).
     * If all retries fail, it falls back to the cached configuration from [initService].
     *
     * Special handling for HTTP 512 errors:
     * - If the initial request fails with a 512 status code, the error is tracked and thrown
     * - No fallback to cached configuration is attempted for 512 errors
     *
     * @param request The init request parameters.
     * @return A [InitEnvelope] object containing the configuration.
     * @throws Exception if both the primary init attempts and the cache fallback fail.
     */
    override suspend fun initWithFallback(request: InitRequest): InitEnvelope {
        // Any failure other than 512 falls back to the cache. The error is tracked even when the
        // cache answers, with the cache source as message id. If the cache returns null, the
        // original error is rethrown.
        return try {
            InitEnvelope(
                dto = initWithRetry(request),
                source = ConfigSource.NONE,
            )
        } catch (t: Exception) {
            // Special handling for HTTP 512 error: skip fallback and throw immediately
            if (t is HttpException && t.code() == 512) {
                // A 512 is tracked and rethrown without reading the cache.
                XMediatorLogger.info(InitLogging.category) { initFailed512Message() }
                trackInitError(errorMessage = t.message, messageId = null)
                throw t
            }

            // For any other error, fall back to the cached configuration
            initService.loadCached()
                .also { envelope -> trackInitError(t.message, envelope?.source?.value) }
                ?: throw t
        }
    }

    /**
     * Waits for network connectivity when init gating is enabled.
     *
     * If network-aware retry and init gating are enabled, this waits on the
     * connectivity gate, when there is one, up to the gating timeout.
     */
    private suspend fun waitForConnectivity() {
        // Both toggles must be on. Otherwise each attempt sends its request at once.
        if (
            XMediatorToggles.isNetworkAwareRetryEnabled &&
            XMediatorToggles.isNetworkAwareInitGatingEnabled
        ) {
            XMediatorLogger.debug(InitLogging.category) {
                connectivityGatingMessage()
            }
            // With no gate there is no wait. The gate's result is not checked, so the request
            // follows as soon as this returns.
            connectivityGate?.awaitConnectivity(
                INIT_CONTAINER_CONNECTIVITY_GATING_TIMEOUT_SECONDS.seconds,
            )
        }
    }

    /**
     * Executes a given block of code with a specified number of attempts and a delay between them.
     *
     * This is a private utility to encapsulate the retry logic.
     *
     * @param attempts The total number of times to try the block.
     * @param delayMillis The delay in milliseconds between each attempt.
     * @param block The suspending lambda to execute.
     * @return The result of the `block` if it succeeds.
     * @throws Exception if the `block` fails on the final attempt.
     */
    private suspend fun retryWithDelay(
        attempts: Int,
        delayMillis: Long,
        block: suspend () -> InitDto,
    ): InitDto {
        // Only attempts - 1 tries are caught. The last call runs outside the loop so its exception
        // reaches the caller. With attempts ≤ 1 there is exactly one call.
        repeat(attempts - 1) { attempt ->
            try {
                // This returns from retryWithDelay itself, ending the loop on the first success.
                return block()
            } catch (
                @Suppress("TooGenericExceptionCaught") t: Exception,
            ) {
                XMediatorLogger.error(helperCategory) {
                    attemptFailedMessage(attempt, attempts, t)
                }
                // The pause follows every caught failure, including the one just before the final
                // call.
                delay(delayMillis)
            }
        }
        XMediatorLogger.warning(helperCategory) {
            retryingMessage()
        }
        return block()
    }

    private fun trackInitError(
        errorMessage: String?,
        messageId: String?,
    ) {
        val message = errorMessage ?: "init request failed"
        // With tracking off, nothing is reported.
        if (XMediatorToggles.initErrorTrackingEnabled) {
            val context = errorTracker.context
            // The timestamp is in whole seconds, e.g. 12_345 ms gives 12.
            errorTracker.reporter.report(
                TrackingEvent(
                    context.idProvider(),
                    "init",
                    context.clock.currentTimeMillis() / 1000L,
                    null,
                    message,
                    null,
                    null,
                    XMediatorToggles.all,
                    GlobalTrackingState.items,
                    messageId,
                    null,
                ),
            )
        }
    }

    private fun initFailed512Message(): String = "Init failed with code 512, skipping init fallback"

    private fun retryingMessage(): String = "Retrying initialization after error."

    private fun connectivityGatingMessage(): String =
        "Init connectivity gating enabled. Waiting up to " +
            "${INIT_CONTAINER_CONNECTIVITY_GATING_TIMEOUT_SECONDS}s."

    private fun attemptFailedMessage(
        attempt: Int,
        maxAttempts: Int,
        exception: Exception,
    ): String = "Initialization request failed (attempt ${attempt + 1}/$maxAttempts): " +
        "${exception::class.java.simpleName} - ${exception.message}\n" +
        exception.stackTraceToString()
}
