/*
 * Shows one event viewer row and keeps its elapsed time current. bind writes the texts and shows
 * the elapsed time at once. It then cancels any earlier refresh job and starts a new one through
 * the launcher, and onViewRecycled cancels that job. showElapsed reads the bound event, so it does
 * nothing before bind.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import kotlinx.coroutines.Job

/**
 * A row of the event viewer: the placement, its format and network, the event and how long ago it
 * happened, which the refresh that [bind] launches keeps current.
 */
internal class ViewerEventView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var event: ViewerEventUI? = null
    private var refreshJob: Job? = null

    fun bind(event: ViewerEventUI, launcher: (refresh: () -> Unit) -> Job) {
        this.event = event
        findViewById<TextView>(R.id.viewerEventPlacement).text =
            listOfNotNull(event.placementId, event.adType, event.network).joinToString(" · ")
        findViewById<TextView>(R.id.viewerEventName).text =
            event.detail?.let { "${event.eventName}: $it" } ?: event.eventName
        findViewById<TextView>(R.id.viewerEventIssues).apply {
            // The label is hidden when there are no issues, though its text is still set.
            isVisible = event.issueCount > 0
            // The issue count picks the plural form and also fills in the number.
            text = resources.getQuantityString(R.plurals.com_weldedor_string_event_viewer_issues, event.issueCount, event.issueCount)
        }
        showElapsed()
        // Cancelling first keeps at most one refresh job per view when a recycled view is bound
        // again.
        refreshJob?.cancel()
        refreshJob = launcher(::showElapsed)
    }

    fun onViewRecycled() {
        refreshJob?.cancel()
        refreshJob = null
    }

    private fun showElapsed() {
        // Whole seconds since the event; e.g. 125000 ms gives 125, which formatElapsedTime shows
        // as 02:05.
        val seconds = (System.currentTimeMillis() - (event ?: return).time) / DateUtils.SECOND_IN_MILLIS
        findViewById<TextView>(R.id.viewerEventElapsed).text =
            context.getString(R.string.com_weldedor_string_event_viewer_elapsed, DateUtils.formatElapsedTime(seconds))
    }

    companion object {
        fun inflate(parent: ViewGroup) = LayoutInflater.from(parent.context)
            .inflate(R.layout.com_weldedor_list_item_viewer_event, parent, false) as ViewerEventView
    }
}
