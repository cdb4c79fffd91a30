/*
 * Backs the event viewer list. updateData replaces the rows and notifies the list. getView binds
 * each row view with the refresh launcher and a click handler that opens that row's detail.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import kotlinx.coroutines.Job

/**
 * The event viewer's rows; [launcher] runs a row's refresh, a tap on a row opens its detail.
 */
internal class EventViewerAdapter(
    private val launcher: (refresh: () -> Unit) -> Job,
    private val openDetail: (ViewerEventUI) -> Unit,
) : BaseAdapter() {
    private var events: List<ViewerEventUI> = emptyList()

    fun updateData(events: List<ViewerEventUI>) {
        this.events = events
        notifyDataSetChanged()
    }

    override fun getCount() = events.size

    override fun getItem(position: Int) = events[position]

    /**
     * Positions serve as ids, so an id is not tied to an event across updates.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only if it is a ViewerEventView; bind then cancels that view's
        // earlier refresh job.
        val view = convertView as? ViewerEventView ?: ViewerEventView.inflate(parent)
        val event = events[position]
        view.bind(event, launcher)
        view.setOnClickListener { openDetail(event) }
        return view
    }
}
