/*
 * Gives the detail screen one placement's details and turns each share click into a JSON string of
 * them. [events] maps every GetPlacementDetails emission through ViewerEventMapper. onShareClicked
 * runs in a main-dispatcher scope that lives until onCleared cancels it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class EventViewerDetailViewModel(
    placementId: String,
    getPlacementDetails: GetPlacementDetails,
    modelsMapper: ViewerEventMapper,
) {
    private val scope = CoroutineScope(DispatcherProvider().main)
    /**
     * The one-slot buffer lets emit return at once. Without a subscriber, a SharedFlow with no
     * replay drops the value.
     */
    private val share = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /** The placement and its events, again after each new event. */
    val events: Flow<PlacementDetailsUI> = getPlacementDetails(placementId).map(modelsMapper::map)

    /** The placement and its events as JSON, once for each share click. */
    val shareInfo: Flow<String> = share

    fun onShareClicked() {
        // first() collects [events] anew and stops after one value, so each click serializes the
        // details as they are at that moment.
        scope.launch { share.emit(events.first().toJsonString()) }
    }

    fun onCleared() = scope.cancel()
}
