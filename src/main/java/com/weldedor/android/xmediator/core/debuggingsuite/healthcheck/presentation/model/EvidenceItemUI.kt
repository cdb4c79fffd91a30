package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

import java.io.Serializable

/** What the backend saw of an issue, [count] times; one card of the detail. */
internal sealed class EvidenceItemUI : Serializable {
    abstract val count: Int

    data class GenericEvidenceItemUI(override val count: Int) : EvidenceItemUI()

    data class AdapterEvidenceItemUI(val adapterName: String, override val count: Int) : EvidenceItemUI()

    data class PurchaseEvidenceItemUI(val purchase: String, val price: String?, override val count: Int) : EvidenceItemUI()

    data class EventEvidenceItemUI(val eventName: String, val eventProperties: String?, override val count: Int) : EvidenceItemUI()

    data class UserPropertiesEvidenceItemUI(
        val userId: String?,
        val customProperties: String?,
        override val count: Int,
    ) : EvidenceItemUI()

    data class AdTypeEvidenceItemUI(val adType: String, val placementId: String?, override val count: Int) : EvidenceItemUI()
}
