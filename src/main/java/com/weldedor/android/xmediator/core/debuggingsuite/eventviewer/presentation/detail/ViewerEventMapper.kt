/*
 * Builds event viewer rows, both for the list of latest events and for one placement's detail.
 * Each public map reads the health-check issues once per call and passes that list to the private
 * map. The private map builds one row per event and counts the issues whose evidence names the
 * event's placement id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.LatestEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.model.AdEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssue
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.internal.PlacementConfig

/** Makes the event viewer's rows, each marked with the health-check issues that name its placement. */
internal class ViewerEventMapper(private val healthCheckRepository: HealthCheckRepository) {

    /**
     * Each LatestEvent carries its own placement, so rows of different placements take their
     * network from their own config.
     */
    fun map(latestEvents: List<LatestEvent>): List<ViewerEventUI> {
        val issues = healthCheckRepository.issues
        return latestEvents.map { map(it.event, it.placement, issues) }
    }

    /**
     * A null placement leaves mediation, network and adUnit null, and the network of every row
     * too. The placement id still comes from [details].
     */
    fun map(details: PlacementDetails): PlacementDetailsUI {
        val issues = healthCheckRepository.issues
        return PlacementDetailsUI(
            placementId = details.placementId,
            mediation = details.placement?.mediation,
            network = details.placement?.network,
            adUnit = details.placement?.adUnit,
            detailEvents = details.events.map { map(it, details.placement, issues) },
        )
    }

    /**
     * issueCount counts issues, not evidence entries. An issue with three evidence entries naming
     * "p1" adds 1 to each "p1" row, and issues with no matching evidence add nothing.
     */
    private fun map(event: AdEvent, placement: PlacementConfig?, issues: List<HealthCheckIssue>) = ViewerEventUI(
        placementId = event.placementId,
        adType = event.adType,
        network = placement?.network,
        eventName = event.type.label,
        detail = event.detail,
        time = event.time,
        issueCount = issues.count { issue -> issue.evidence.any { it.placementId == event.placementId } },
    )
}
