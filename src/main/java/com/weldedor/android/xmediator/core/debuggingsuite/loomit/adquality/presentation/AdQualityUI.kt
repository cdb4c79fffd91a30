package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

/** The ad-quality screen: the service in use, none (disabled), or not known before the SDK starts. */
internal sealed class AdQualityUI {
    data class Enabled(
        val name: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val testMode: AdQualityTestModeUI,
        val integrationToolsMessage: String?,
        val integrationTools: List<IntegrationTool>,
    ) : AdQualityUI()

    object Disabled : AdQualityUI()
    object NotInitialized : AdQualityUI()
}

/** The test mode the service runs in, the action that changes it, and when a restart is needed. */
internal data class AdQualityTestModeUI(val status: String, val actionTitle: String?, val restartNotice: String?)

internal class IntegrationTool(val title: String, val action: () -> Unit)
