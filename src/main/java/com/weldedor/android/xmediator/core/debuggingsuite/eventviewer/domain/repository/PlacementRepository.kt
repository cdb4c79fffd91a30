package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.PlacementConfig

/**
 * The placements of the init answer: what mediation, network and ad unit fill each.
 */
internal class PlacementRepository(private val debuggingSuiteRepository: DebuggingSuiteRepository) {

    /** Null for a placement that the init answer does not list. */
    fun find(placementId: String): PlacementConfig? =
        debuggingSuiteRepository.initConfiguration.placements.firstOrNull { it.id == placementId }
}
