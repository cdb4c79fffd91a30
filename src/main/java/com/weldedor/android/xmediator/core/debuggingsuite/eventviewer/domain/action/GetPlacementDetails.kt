/*
 * Builds the detail for one placement from the shared event list. It holds the placement's
 * configuration, if the init answer lists it, and that placement's own events newest first. It is
 * rebuilt on each repository emission.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.model.AdEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.PlacementRepository
import com.weldedor.android.xmediator.core.internal.PlacementConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * events is empty when nothing has been recorded for the id yet; placement is null for an id the
 * init answer does not list.
 */
internal data class PlacementDetails(
    val placementId: String,
    val placement: PlacementConfig?,
    val events: List<AdEvent>,
)

internal class GetPlacementDetails(
    private val eventViewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    /** The placement's events, the most recent first; again after each new event. */
    operator fun invoke(placementId: String): Flow<PlacementDetails> = eventViewerRepository.events.map { events ->
        PlacementDetails(
            placementId,
            placementRepository.find(placementId),
            events.filter { it.placementId == placementId }.asReversed(),
        )
    }
}
