/*
 * Turns a domain health-check issue into the row and detail model of the health-check screens.
 * toUI picks a category icon and keeps the severity. It maps each evidence entry to an
 * EvidenceItemUI subclass by its type string, and each documentation link to a
 * DocumentationLinkUI.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

import androidx.annotation.DrawableRes
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssue
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.internal.HealthCheckEvidenceConfig

/** A row of the health check and the arguments of its detail. */
internal data class HealthCheckIssueUI(
    val title: String,
    val detail: String,
    @DrawableRes val categoryIconResourceId: Int,
    val severity: HealthCheckIssueSeverity,
    val evidenceItems: List<EvidenceItemUI>,
    val documentationLinks: List<DocumentationLinkUI>,
)

internal fun HealthCheckIssue.toUI() = HealthCheckIssueUI(
    title = title,
    detail = description,
    categoryIconResourceId = when (category.lowercase()) {
        "ads" -> R.drawable.com_weldedor_drawable_health_check_category_ads
        "purchases" -> R.drawable.com_weldedor_drawable_health_check_category_purchases
        "events" -> R.drawable.com_weldedor_drawable_health_check_category_events
        else -> R.drawable.com_weldedor_drawable_health_check_category_general
    },
    severity = severity,
    evidenceItems = evidence.map { it.toUI() },
    documentationLinks = documentationLinks.map { DocumentationLinkUI(it.title, it.url) },
)

/**
 * Type strings must match exactly, with no case folding, so "Adapter" falls to
 * GenericEvidenceItemUI and keeps only the count. Null values for non-null UI fields such as
 * adapterName become empty, while nullable ones such as price pass through as they are.
 */
private fun HealthCheckEvidenceConfig.toUI(): EvidenceItemUI = when (type) {
    "adapter" -> EvidenceItemUI.AdapterEvidenceItemUI(adapterName.orEmpty(), count)
    "purchase" -> EvidenceItemUI.PurchaseEvidenceItemUI(purchase.orEmpty(), price, count)
    "event" -> EvidenceItemUI.EventEvidenceItemUI(eventName.orEmpty(), eventProperties, count)
    "user_properties" -> EvidenceItemUI.UserPropertiesEvidenceItemUI(userId, customProperties, count)
    "ad_type" -> EvidenceItemUI.AdTypeEvidenceItemUI(adType.orEmpty(), placementId, count)
    else -> EvidenceItemUI.GenericEvidenceItemUI(count)
}
