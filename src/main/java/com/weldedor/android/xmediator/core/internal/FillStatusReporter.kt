package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

/**
 * Reports the fill status of a placement to its [FillStatusOwner] from a fill result.
 *
 * - `Either.Success` → [FillResult.FILLED]
 * - `Either.Error` with a [NoFillError] → [FillResult.NO_FILL]
 * - any other `Either.Error` → [FillResult.FAILURE]
 *
 * @param result The fill result.
 * @param owner The instance that owns the fill status.
 * @param placementId The placement ID for status reporting.
 *
 * @see FillResult
 * @see FillError
 */
internal class FillStatusReporter(
    private val result: Either<*, *>,
    private val owner: FillStatusOwner,
    private val placementId: String,
) {

    /**
     * Reports the fill status to the owner based on the result.
     */
    suspend fun report() {
        // The status is stored before each owner callback, so the callback already sees the new
        // result. completeFillReport runs once after either branch.
        when (result) {
            is Either.Success -> {
                // Last fill succeeded - placement is now filled
                owner.fillStatusTracker.setFillResult(placementId, FillResult.FILLED)
                owner.onFilled(placementId)
            }

            is Either.Error -> {
                // Determine fill result based on error type
                val fillResult = when (result.error) {
                    is NoFillError -> FillResult.NO_FILL
                    // Any other error is a failure
                    else -> FillResult.FAILURE
                }
                // NoFillError is tested first, so it never counts as FAILURE. An Error result is
                // expected to carry a FillError for the callback below.
                owner.fillStatusTracker.setFillResult(placementId, fillResult)

                // Notify the owner of the failed fill
                owner.onFillFailed(placementId, result.error as FillError)
            }
        }

        // Single state transition at the end
        owner.completeFillReport()
    }
}
