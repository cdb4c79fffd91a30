/*
 * Backs a ListView with one placement's event rows. updateData swaps the whole list and redraws
 * it. getView reuses a recycled row only when it is a ViewerEventView, and passes [launcher] on to
 * bind.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import kotlinx.coroutines.Job

/** A placement's events, one row each; [launcher] runs a row's refresh. */
internal class EventViewerDetailAdapter(
    private val launcher: (refresh: () -> Unit) -> Job,
) : BaseAdapter() {
    private var events: List<ViewerEventUI> = emptyList()

    fun updateData(events: List<ViewerEventUI>) {
        this.events = events
        notifyDataSetChanged()
    }

    override fun getCount() = events.size

    override fun getItem(position: Int) = events[position]

    /**
     * Ids are positions, so they identify a row only while the list is unchanged.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (convertView as? ViewerEventView ?: ViewerEventView.inflate(parent)).apply { bind(events[position], launcher) }
}
