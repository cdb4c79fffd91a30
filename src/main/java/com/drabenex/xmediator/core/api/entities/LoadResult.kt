package com.drabenex.xmediator.core.api.entities

/**
 * A filled load: the network whose ad is ready.
 */
class LoadResult(val network: String)
