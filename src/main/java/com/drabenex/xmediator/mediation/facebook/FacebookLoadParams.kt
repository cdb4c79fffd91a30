package com.drabenex.xmediator.mediation.facebook

/**
 * The Facebook placement to load; payload is the bid, null when loading without one.
 */
data class FacebookLoadParams(val placementId: String, val payload: String?)
