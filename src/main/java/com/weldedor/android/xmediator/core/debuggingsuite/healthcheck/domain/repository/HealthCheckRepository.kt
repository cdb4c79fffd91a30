package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.DocumentationLinkConfig
import com.weldedor.android.xmediator.core.internal.HealthCheckEvidenceConfig

/** An integration problem that the backend found at init. */
internal data class HealthCheckIssue(
    val title: String,
    val description: String,
    val severity: HealthCheckIssueSeverity,
    val category: String,
    val evidence: List<HealthCheckEvidenceConfig>,
    val documentationLinks: List<DocumentationLinkConfig>,
)

/**
 * The health-check issues of the latest init answer, in its order.
 */
internal class HealthCheckRepository(private val debuggingSuiteRepository: DebuggingSuiteRepository) {

    /** A severity that is none of the three reads as INFO. */
    val issues: List<HealthCheckIssue>
        get() = debuggingSuiteRepository.initConfiguration.healthCheckIssues.map { issue ->
            HealthCheckIssue(
                title = issue.title,
                description = issue.description,
                severity = HealthCheckIssueSeverity.values().firstOrNull { it.name == issue.severity.uppercase() }
                    ?: HealthCheckIssueSeverity.INFO,
                category = issue.category,
                evidence = issue.evidence,
                documentationLinks = issue.documentationLinks,
            )
        }
}
