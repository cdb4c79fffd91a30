package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import android.content.Context
import com.weldedor.android.xmediator.core.internal.AdQualityConfig
import com.weldedor.android.xmediator.core.internal.ServiceLocator

/** Gives the ad-quality service that the app's init configuration asks for. */
internal object AdQualityServiceProvider {
    private var started: Pair<AdQualityConfig, AdQualityService>? = null

    /**
     * The service, started once per init answer, when the init configuration enables ad quality;
     * null when it doesn't (ad quality is disabled). Call it once the SDK has started.
     */
    fun getService(): AdQualityService? {
        val config = ServiceLocator.initConfiguration.adQuality ?: return null
        started?.takeIf { it.first === config }?.let { return it.second }
        val preferences = ServiceLocator.context.getSharedPreferences("com_weldedor_ad_quality", Context.MODE_PRIVATE)
        return AdQualityService(config, preferences).also { started = config to it }
    }
}
