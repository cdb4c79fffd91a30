/*
 * Turns a string map of ad simulation settings into a typed parameter object that drives simulated
 * load timing, lifecycle event delays, expiration, errors and auto-refresh. Each recognised key is
 * looked up and converted, and any value that is absent or fails to parse falls back to a default
 * or to null. Develop mode, itself read from the map, supplies preset delays for lifecycle events
 * the map leaves unset. createFrom only ever returns a success result, so no input reaches the
 * error branch of its return type.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Configuration parameters for ad simulation behavior.
 *
 * These parameters control various aspects of the ad lifecycle simulation including:
 * - Load behavior and timing
 * - Expiration scenarios
 * - User interaction simulation
 * - Error scenarios
 * - Auto-refresh functionality
 *
 * Parameters can be provided via [DeveloperSettingsHelper].
 *
 * @see DeveloperSettingsHelper
 */
internal data class AdSimulationLoadParams(
    val loadTime: Long,
    val expirationTime: Long?,
    val expirationOnPresent: Boolean = false,
    val openTime: Long?,
    val showTime: Long?,
    val impressionTime: Long?,
    val clickTime: Long?,
    val closeTime: Long?,
    val rewardTime: Long?,
    val exceptionTime: Long?,
    val loadErrorCode: Int?,
    val loadErrorName: String?,
    val presentErrorCode: Int?,
    val presentErrorName: String?,
    val developMode: Boolean = false,
    val presentErrorAdFormat: String? = null,
    val autoRefresh: Boolean = false,
    val refreshTime: Long = 10000L,
) {
    /**
     * The KEY_ constants are the exact map keys createFrom reads, and
     * AdSimulationWaterfallRepository seeds KEY_AUTO_REFRESH and KEY_REFRESH_TIME from them, so
     * changing a string changes which setting is picked up.
     */
    companion object {
        const val KEY_LOAD_TIME = "load_time"
        const val KEY_EXPIRATION_TIME = "expiration_time"
        const val KEY_EXPIRATION_ON_PRESENT = "expiration_on_present"
        const val KEY_OPEN_TIME = "open_time"
        const val KEY_SHOW_TIME = "show_time"
        const val KEY_IMPRESSION_TIME = "impression_time"
        const val KEY_CLICK_TIME = "click_time"
        const val KEY_CLOSE_TIME = "close_time"
        const val KEY_REWARD_TIME = "reward_time"
        const val KEY_EXCEPTION_TIME = "exception_time"
        const val KEY_LOAD_ERROR_CODE = "load_error_code"
        const val KEY_LOAD_ERROR_NAME = "load_error_name"
        const val KEY_PRESENT_ERROR_CODE = "present_error_code"
        const val KEY_PRESENT_ERROR_NAME = "present_error_name"
        const val KEY_PRESENT_ERROR_AD_FORMAT = "present_error_ad_format"
        const val KEY_DEVELOP_MODE = "develop_mode"
        const val KEY_AUTO_REFRESH = "auto_refresh"
        const val KEY_REFRESH_TIME = "refresh_time"

        /**
         * Creates an [AdSimulationLoadParams] instance from a map of key-value pairs.
         *
         * @param params Map of configuration parameters
         * @return [Either] containing [AdSimulationLoadParams] or [AdapterLoadError.InvalidConfiguration]
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, AdSimulationLoadParams> {
            // toBoolean gives true only for "true" in any letter case; other text such as "yes" or
            // "1", and a missing key, all count as false. The same rule applies to
            // expirationOnPresent and autoRefresh below.
            val developMode = params[KEY_DEVELOP_MODE]?.toBoolean() ?: false

            // In develop mode the lifecycle timings fall back to preset values
            val openTime = if (developMode) 100L else null
            val showTime = if (developMode) 100L else null
            val impressionTime = if (developMode) 500L else null
            val clickTime = if (developMode) 750L else null
            val closeTime = if (developMode) 2000L else null
            // The presets are in the same unit as the map values: open and show at 100, impression
            // at 500, click at 750, reward at 1500 and close at 2000.
            val rewardTime = if (developMode) 1500L else null
            // Each lifecycle timing takes a parseable map value first, then the develop-mode
            // preset, then null. For example, open_time "abc" gives 100 with develop mode on and
            // null with it off. Load time falls back to 50 and refresh time to 10000 whatever the
            // mode is. Expiration and exception times have no preset. Error codes that fail
            // toIntOrNull become null, while error names and the ad format pass through as raw
            // text.
            return success(
                AdSimulationLoadParams(
                    loadTime = params[KEY_LOAD_TIME]?.toLongOrNull() ?: 50L,
                    expirationTime = params[KEY_EXPIRATION_TIME]?.toLongOrNull(),
                    expirationOnPresent = params[KEY_EXPIRATION_ON_PRESENT]?.toBoolean() ?: false,
                    openTime = params[KEY_OPEN_TIME]?.toLongOrNull() ?: openTime,
                    showTime = params[KEY_SHOW_TIME]?.toLongOrNull() ?: showTime,
                    impressionTime = params[KEY_IMPRESSION_TIME]?.toLongOrNull() ?: impressionTime,
                    clickTime = params[KEY_CLICK_TIME]?.toLongOrNull() ?: clickTime,
                    closeTime = params[KEY_CLOSE_TIME]?.toLongOrNull() ?: closeTime,
                    rewardTime = params[KEY_REWARD_TIME]?.toLongOrNull() ?: rewardTime,
                    exceptionTime = params[KEY_EXCEPTION_TIME]?.toLongOrNull(),
                    loadErrorCode = params[KEY_LOAD_ERROR_CODE]?.toIntOrNull(),
                    loadErrorName = params[KEY_LOAD_ERROR_NAME],
                    presentErrorCode = params[KEY_PRESENT_ERROR_CODE]?.toIntOrNull(),
                    presentErrorName = params[KEY_PRESENT_ERROR_NAME],
                    developMode = developMode,
                    presentErrorAdFormat = params[KEY_PRESENT_ERROR_AD_FORMAT],
                    autoRefresh = params[KEY_AUTO_REFRESH]?.toBoolean() ?: false,
                    refreshTime = params[KEY_REFRESH_TIME]?.toLongOrNull() ?: 10000L,
                )
            )
        }
    }
}
