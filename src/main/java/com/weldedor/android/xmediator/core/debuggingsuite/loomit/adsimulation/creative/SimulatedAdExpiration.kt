/*
 * Turns simulation parameters into an expiration report whose reason is an ad-quality block.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason

/**
 * The message reads "present expired" when expirationOnPresent is set, otherwise "load expired".
 */
internal fun AdSimulationLoadParams.getExpirationInfo() = AdapterExpirationInfo(
    reason = ExpirationReason.BlockedByAdQuality("ad simulation ${if (expirationOnPresent) "present expired" else "load expired"}")
)
