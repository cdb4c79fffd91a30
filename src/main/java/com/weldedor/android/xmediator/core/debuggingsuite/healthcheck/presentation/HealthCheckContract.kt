/*
 * Feeds the health-check screens: whether the check is enabled, the menu summary counts and the
 * issue rows. HealthCheckViewModel builds cold flows that read HealthCheckService or
 * HealthCheckRepository when they are collected, so each collector sees the state of that moment.
 * HealthCheckNotInitialized answers with fixed values instead.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.HealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckIssueUI
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.toUI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/** The health check: the Loomit menu's summary and the list of issues. */
internal interface HealthCheckContract {
    val isHealthCheckEnabled: Flow<Boolean>
    val healthCheckSummary: Flow<HealthCheckSummaryUi>
    val issues: Flow<List<HealthCheckIssueUI>>
    fun onCleared()
}

internal class HealthCheckViewModel(
    private val healthCheckService: HealthCheckService,
    private val healthCheckRepository: HealthCheckRepository,
) : HealthCheckContract {
    /**
     * hasRun is read on each collection, so a collector that started before init ended gets false
     * and must collect again to see true.
     */
    override val isHealthCheckEnabled: Flow<Boolean> = flow { emit(healthCheckService.hasRun) }

    override val healthCheckSummary: Flow<HealthCheckSummaryUi> = flow {
        // A failed init takes precedence over any issues, and the summary then carries no counts.
        if (healthCheckService.initFailed) {
            emit(HealthCheckSummaryUi.InitFailed)
        } else {
            // Example: severities [CRITICAL, WARNING, WARNING, INFO] give counts 1, 2 and 1.
            // Unknown severities already read as INFO in the repository, so the three counts add
            // up to the number of issues.
            val severities = healthCheckRepository.issues.map { it.severity }
            emit(
                HealthCheckSummaryUi.Success(
                    highPriorityCount = severities.count { it == HealthCheckIssueSeverity.CRITICAL },
                    midPriorityCount = severities.count { it == HealthCheckIssueSeverity.WARNING },
                    lowPriorityCount = severities.count { it == HealthCheckIssueSeverity.INFO },
                ),
            )
        }
    }

    /**
     * Keeps the repository's order, and each issue becomes a row through toUI.
     */
    override val issues: Flow<List<HealthCheckIssueUI>> = flow { emit(healthCheckRepository.issues.map { it.toUI() }) }

    override fun onCleared() = Unit
}

/** Before the SDK has started: no health check. */
internal class HealthCheckNotInitialized : HealthCheckContract {
    override val isHealthCheckEnabled: Flow<Boolean> = flowOf(false)
    /**
     * emptyFlow completes without a value, so a collector gets no summary at all rather than zero
     * counts.
     */
    override val healthCheckSummary: Flow<HealthCheckSummaryUi> = emptyFlow()
    override val issues: Flow<List<HealthCheckIssueUI>> = flowOf(emptyList())
    override fun onCleared() = Unit
}
