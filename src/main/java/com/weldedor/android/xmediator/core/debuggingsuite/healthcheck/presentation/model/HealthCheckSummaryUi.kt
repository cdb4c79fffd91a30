package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

/** The Loomit menu's health-check line: the issues counted by severity, or init failed. */
internal sealed class HealthCheckSummaryUi {
    data class Success(val highPriorityCount: Int, val midPriorityCount: Int, val lowPriorityCount: Int) : HealthCheckSummaryUi()

    object InitFailed : HealthCheckSummaryUi()
}
