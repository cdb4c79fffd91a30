/*
 * Answers waterfall lookups for ad simulation locally, with no network call. Both find and
 * findNext use only the request's ad request info and build the same waterfall with one instance,
 * wrapped in a success result. That instance names the LoomitAdSimulationMediation class and
 * carries parameters merged from built-in auto-refresh defaults and the developer settings. The
 * config is rebuilt on every call, so changed developer settings apply to the next request and the
 * instance gets a fresh random value.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.internal.AdRequestInfo
import com.weldedor.android.xmediator.core.internal.AdInstanceConfig
import com.weldedor.android.xmediator.core.internal.AdSourceType
import com.weldedor.android.xmediator.core.internal.DefaultWaterfallParams
import com.weldedor.android.xmediator.core.internal.LogTag
import com.weldedor.android.xmediator.core.internal.create
import com.weldedor.android.xmediator.core.internal.NextWaterfallRequest
import com.weldedor.android.xmediator.core.internal.WaterfallConfig
import com.weldedor.android.xmediator.core.internal.WaterfallOptions
import com.weldedor.android.xmediator.core.internal.WaterfallRepository
import com.weldedor.android.xmediator.core.internal.WaterfallRequest

import kotlin.time.Duration.Companion.seconds

internal class AdSimulationWaterfallRepository : WaterfallRepository {
    private val developerSettingsHelper = DeveloperSettingsHelper

    override suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, WaterfallConfig> {
        return success(
            buildWaterfall(
                adRequestInfo = waterfallRequest.adRequestInfo
            )
        )
    }

    private fun buildWaterfall(adRequestInfo: AdRequestInfo): WaterfallConfig {
        val tag = LogTag.create("xmediator_ad_simulation")
        // Map.plus lets developer-setting entries override these two defaults on a key clash.
        // Settings with auto_refresh "false" turn refresh off. Settings without those keys leave
        // refresh on every 10000.
        val params = mapOf(
            AdSimulationLoadParams.KEY_AUTO_REFRESH to "true",
            AdSimulationLoadParams.KEY_REFRESH_TIME to "10000"
        ).plus(developerSettingsHelper.getAdSimulationLoadParams())
        // The instance's float argument is random in 0.01 to 1.00, because nextInt(1, 101) yields
        // 1 through 100, which is then divided by 100f.
        return WaterfallConfig(
            "loomit_ad_simulation",
            adRequestInfo,
            listOf(
                AdInstanceConfig(
                    "loomit_ad_simulation_instance",
                    "LoomitAdSimulationInstance",
                    "com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.LoomitAdSimulationMediation",
                    tag,
                    false,
                    true,
                    params,
                    kotlin.random.Random.nextInt(1, 101) / 100f,
                    30.seconds,
                    -1,
                    null,
                    AdSourceType.MEDIATION,
                    12,
                    false
                )
            ),
            0,
            0L,
            DefaultWaterfallParams,
            mapOf("server_bids" to emptyList<String>()),
            null,
            false,
            WaterfallOptions(),
            null,
        )
    }

    /**
     * This matches find, so a follow-up request gets a freshly built, identical waterfall rather
     * than a continuation of the previous one.
     */
    override suspend fun findNext(nextWaterfallRequest: NextWaterfallRequest): Either<HttpError, WaterfallConfig> {
        return success(
            buildWaterfall(
                adRequestInfo = nextWaterfallRequest.adRequestInfo
            )
        )
    }
}
