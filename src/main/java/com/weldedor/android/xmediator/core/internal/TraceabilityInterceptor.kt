package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import java.net.CookieManager
import java.util.UUID

/**
 * OkHttp interceptor that adds traceability headers to all outgoing requests.
 *
 * Headers added:
 * - x3m-app-id: Application ID
 * - x3m-org-id: Organization ID
 * - x3m-platform: "android"
 * - x3m-origin: SDK version with "xmed-" prefix
 * - x3m-xifa: Advertising ID
 * - x3m-user-id: Anonymous user ID
 * - x3m-country-iso: ISO country code
 * - x3m-session-id: Session ID
 * - x3m-init: Initialization status (e.g. "pending", "ok", "error")
 * - x3m-trace-id: Unique request ID
 */
internal class TraceabilityInterceptor(
    private val appIdentity: String,
    private val consentStore: ConsentStore,
    private val adRequestFactory: DeviceIdProvider,
    private val configProvider: ConfigProvider,
    private val sessionHolder: SessionHolder,
    private val cookieManager: CookieManager,
) : Interceptor {

    private val initStateSource: InitStateSource = ServiceLocator.initStateSource.value
    private val traceIdGenerator: TraceIdGenerator = UuidTraceIdGenerator()

    override fun intercept(chain: Interceptor.Chain): Response {
        // With the toggle off the request passes through unchanged, with no headers and no country
        // cookie override.
        if (!(XMediatorToggles.isTraceabilityHeadersEnabled)) {
            return chain.proceed(chain.request())
        }
        if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
            DeveloperSettingsHelper.getCustomCountryCode()?.let { country ->
                cookieManager.cookieStore.cookies.run {
                    // Only cookies already named "xcountry" and "xregion" are changed. If either
                    // is missing, nothing is added.
                    firstOrNull { cookie -> cookie.name == "xcountry" }?.value = country
                    firstOrNull { cookie -> cookie.name == "xregion" }?.value = "1"
                }
            }
        }

        // For example, "acme-game-android" becomes "acme-game" and splits into org "acme" and app
        // "game". With limit 2, "a-b-c" gives app "b-c". With no dash, both ids are the whole
        // string.
        val identityParts = appIdentity.replace("-android", "").split("-", limit = 2)
        val (orgId, appId) = identityParts.first() to identityParts.last()

        // This blocks the OkHttp thread until the ids are read. The companion fields it sets are
        // shared by every request, so they are set and copied under one lock, and the builder
        // below reads the copies.
        val (xifa, userId, countryIso) = synchronized(TraceabilityInterceptor) {
            runBlocking { initializeTraceContext() }
            Triple(xifa, userId, countryIso)
        }

        val response = chain.request()
            .newBuilder()
            .header("x3m-app-id", appId)
            .header("x3m-org-id", orgId)
            .header("x3m-platform", "android")
            .header("x3m-origin", "xmed-1.179.0")
            .header("x3m-xifa", xifa)
            .header("x3m-user-id", userId)
            .header("x3m-country-iso", countryIso)
            .header("x3m-session-id", sessionHolder.currentSession.id)
            .header(
                "x3m-init",
                when (val state = initStateSource.getInitState()) {
                    // The third status means a successful init; the others report their own value
                    is InitStateCompleted -> if (state.status.ordinal == 2) "ok" else state.status.value

                    // "Not started" and "in progress" both report "pending".
                    InitStateNotStarted -> "pending"
                    InitStateInProgress -> "pending"
                    InitStateFailed -> "error"
                },
            )
            .header("x3m-trace-id", UUID.randomUUID().toString())
            .build()
            .let(chain::proceed)
        return response
    }

    private suspend fun TraceabilityInterceptor.initializeTraceContext() {
        // Under limit ad tracking, the ids are still sent, but as empty strings.
        val isLmtEnabled = consentStore.isLimitAdTrackingEnabled()
        // Get device IDs (or empty strings if LMT enabled)
        xifa = if (isLmtEnabled) "" else adRequestFactory.getAdvertisingId()
        userId = if (isLmtEnabled) "" else adRequestFactory.getUserId()
        // Get country ISO from config (or empty string if not available)
        countryIso = configProvider.geoConfig?.countryIso ?: ""
    }

    companion object {

        /**
         * These fields are shared by every instance and only this class writes them. They hold the
         * values read for the latest request.
         */
        var userId = ""
            private set
        var xifa = ""
            private set
        var countryIso: String = ""
            private set
    }
}
