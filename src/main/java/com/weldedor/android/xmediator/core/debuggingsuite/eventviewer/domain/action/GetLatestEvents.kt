/*
 * Turns the recorded event list into one row per placement for the event viewer. Each row is
 * paired with the placement's init configuration when it has one. The rows are recomputed each
 * time the repository emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.model.AdEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.PlacementRepository
import com.weldedor.android.xmediator.core.internal.PlacementConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * placement is null when the init answer does not list the event's placement.
 */
internal data class LatestEvent(val event: AdEvent, val placement: PlacementConfig?)

/**
 * Reversing before distinctBy keeps each placement's newest event: events A1, B1, A2 give A2, B1.
 */
internal class GetLatestEvents(
    private val eventViewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    /** The latest event of each placement, the most recent first; again after each new event. */
    operator fun invoke(): Flow<List<LatestEvent>> = eventViewerRepository.events.map { events ->
        events.asReversed()
            .distinctBy { it.placementId }
            .map { LatestEvent(it, placementRepository.find(it.placementId)) }
    }
}
