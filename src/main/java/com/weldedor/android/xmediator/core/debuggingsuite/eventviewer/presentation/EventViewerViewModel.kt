/*
 * Exposes the viewer's rows: the latest event of each placement, mapped to ViewerEventUI by the
 * mapper.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class EventViewerViewModel(getLatestEvents: GetLatestEvents, mapper: ViewerEventMapper) {

    /** The latest event of each placement, again after each new event. */
    val latestEvents: Flow<List<ViewerEventUI>> = getLatestEvents().map(mapper::map)

    /**
     * The view model holds no resources of its own, so clearing has nothing to release.
     */
    fun onCleared() = Unit
}
