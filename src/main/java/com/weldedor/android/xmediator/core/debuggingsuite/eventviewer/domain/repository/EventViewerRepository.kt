package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.model.AdEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The SDK's ad events since it started, oldest first, as the Ads classes record them.
 */
internal class EventViewerRepository {
    private val recorded = MutableStateFlow<List<AdEvent>>(emptyList())

    val events: StateFlow<List<AdEvent>> = recorded

    fun add(event: AdEvent) = recorded.update { it + event }

    fun clear() {
        recorded.value = emptyList()
    }
}
