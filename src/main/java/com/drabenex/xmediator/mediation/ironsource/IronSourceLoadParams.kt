package com.drabenex.xmediator.mediation.ironsource

/**
 * The IronSource demand-only instance to load.
 */
data class IronSourceLoadParams(val instanceId: String)
