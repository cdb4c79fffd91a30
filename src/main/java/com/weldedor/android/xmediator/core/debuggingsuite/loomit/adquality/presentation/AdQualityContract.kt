package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityService
import com.weldedor.android.xmediator.core.internal.AdService
import com.weldedor.android.xmediator.core.internal.Tracker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf

internal interface AdQualityContract {
    val adQualityUI: Flow<AdQualityUI>
    fun toggleTestModeOverride()
    fun onCleared()
}

/**
 * The ad-quality service ([adQualityService], null when the app has none) and its test mode. A
 * change of test mode is saved for the next start. In test mode the integration tools load each
 * placement of [adService], so that the service sees its ads.
 */
internal class AdQualityViewModel(
    private val adQualityService: AdQualityService?,
    private val adService: AdService,
    private val tracker: Tracker,
) : AdQualityContract {
    private val ui = MutableStateFlow(build())
    override val adQualityUI: Flow<AdQualityUI> = ui

    /** Asks the next start for the other test mode; asking for the running one drops the override. */
    override fun toggleTestModeOverride() {
        val service = adQualityService ?: return
        val next = !(service.testModeOverride ?: service.isTestModeEnabled)
        service.testModeOverride = next.takeIf { it != service.isTestModeEnabled }
        tracker.track("ad_quality_test_mode_override", mapOf("test_mode" to next.toString()))
        ui.value = build()
    }

    override fun onCleared() = Unit

    private fun build(): AdQualityUI {
        val service = adQualityService ?: return AdQualityUI.Disabled
        val testMode = service.isTestModeEnabled
        val next = service.testModeOverride ?: testMode
        return AdQualityUI.Enabled(
            name = service.name,
            sdkVersion = service.sdkVersion,
            adapterVersion = service.adapterVersion,
            testMode = AdQualityTestModeUI(
                status = if (testMode) "Test mode on" else "Test mode off",
                actionTitle = if (next) "Turn test mode off" else "Turn test mode on",
                restartNotice = if (next != testMode) "Restart the app to turn test mode ${if (next) "on" else "off"}" else null,
            ),
            integrationToolsMessage = if (testMode) "Load a placement to let the service check its ad" else "Turn test mode on to use the integration tools",
            integrationTools = if (!testMode) emptyList() else adService.placementIds.map { id ->
                IntegrationTool("Load $id") {
                    tracker.track("ad_quality_integration_tool", mapOf("placement" to id))
                    adService.load(id)
                }
            },
        )
    }
}

/** Before the SDK has started. */
internal class AdQualityNotInitialized : AdQualityContract {
    override val adQualityUI: Flow<AdQualityUI> = flowOf(AdQualityUI.NotInitialized)
    override fun toggleTestModeOverride() = Unit
    override fun onCleared() = Unit
}
