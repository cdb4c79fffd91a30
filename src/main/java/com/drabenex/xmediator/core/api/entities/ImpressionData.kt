package com.drabenex.xmediator.core.api.entities

/**
 * What one shown ad earned and who served it.
 *
 * @param id The id of the network ad unit that filled the placement.
 * @param revenue The revenue of this impression in USD; [ecpm] is the same per thousand.
 */
class ImpressionData(
    val placementId: String,
    val mediation: String,
    val adNetwork: String,
    val id: String,
    val revenue: Double,
) {
    val ecpm: Double get() = revenue * 1000
}
