package com.weldedor.android.xmediator.core.internal

/**
 * The backend's answer to init, read with Gson from the JSON of the same shape (README,
 * "Mediation init configuration"). Every field has a default, so a key the JSON lacks reads as
 * empty and `{}` is the empty configuration.
 *
 * @param appDisabled The backend has disabled the app: init ends in AppDisabled.
 * @param placements What each placement fills with; a placement not listed gets no fill.
 */
data class InitConfiguration(
    val appDisabled: Boolean = false,
    val mediations: List<MediationConfig> = emptyList(),
    val abTests: List<ABTestConfig> = emptyList(),
    val partners: List<X3MPartner> = emptyList(),
    val healthCheckIssues: List<HealthCheckIssueConfig> = emptyList(),
    val adQuality: AdQualityConfig? = null,
    val placements: List<PlacementConfig> = emptyList(),
)

/** A mediation the app integrates, with its SDK and adapter versions and its networks. */
data class MediationConfig(
    val name: String = "",
    val sdkVersion: String = "",
    val adapterVersion: String = "",
    val networks: List<NetworkConfig> = emptyList(),
)

/** An ad network inside a mediation. */
data class NetworkConfig(
    val name: String = "",
    val sdkVersion: String = "",
    val adapterVersion: String = "",
)

/** An A/B test: its groups, each with the mediations it runs, and the group this user is in. */
data class ABTestConfig(
    val id: String = "",
    val name: String = "",
    val group: String = "",
    val groups: List<ABTestGroupConfig> = emptyList(),
)

data class ABTestGroupConfig(
    val name: String = "",
    val mediations: List<String> = emptyList(),
)

/**
 * An integration problem the backend found; severity is CRITICAL, WARNING or INFO; category (ads,
 * purchases, events, else general) picks its icon.
 */
data class HealthCheckIssueConfig(
    val id: String = "",
    val title: String = "",
    val severity: String = "",
    val description: String = "",
    val category: String = "",
    val evidence: List<HealthCheckEvidenceConfig> = emptyList(),
    val documentationLinks: List<DocumentationLinkConfig> = emptyList(),
)

/**
 * What the backend saw of an issue, [count] times. [type] (generic, adapter, purchase, event,
 * user_properties, ad_type) tells which of the other fields it fills.
 */
data class HealthCheckEvidenceConfig(
    val type: String = "generic",
    val count: Int = 1,
    val adapterName: String? = null,
    val purchase: String? = null,
    val price: String? = null,
    val eventName: String? = null,
    val eventProperties: String? = null,
    val userId: String? = null,
    val customProperties: String? = null,
    val adType: String? = null,
    val placementId: String? = null,
)

data class DocumentationLinkConfig(
    val title: String = "",
    val url: String = "",
)

/** The ad-quality service in use; absent when the app has none. */
data class AdQualityConfig(
    val name: String = "",
    val sdkVersion: String = "",
    val adapterVersion: String = "",
    val testMode: Boolean = false,
)

/**
 * The fill of one placement: the mediation and network that serve it, the network's ad unit
 * ([adUnit]) and the revenue of one impression in USD.
 */
data class PlacementConfig(
    val id: String = "",
    val mediation: String = "",
    val network: String = "",
    val adUnit: String = "",
    val revenue: Double = 0.0,
)
