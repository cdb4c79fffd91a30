/*
 * Backs the health-check ListView with issue rows, and updateData replaces the whole list and
 * redraws it. getView reuses the recycled row when one is given and otherwise inflates one. It
 * then fills in the category icon, the title and a severity label whose color depends on the
 * severity.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckIssueUI

/** The health check's rows: the issue's category icon, its title and its severity. */
internal class HealthCheckIssuesAdapter : BaseAdapter() {
    private var issues: List<HealthCheckIssueUI> = emptyList()

    fun updateData(issues: List<HealthCheckIssueUI>) {
        this.issues = issues
        notifyDataSetChanged()
    }

    override fun getCount() = issues.size

    override fun getItem(position: Int) = issues[position]

    /**
     * Ids are positions, not issue identities.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is taken to have this same layout, since this adapter inflates no other.
        val view = convertView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_list_item_health_check_issue, parent, false)
        val issue = issues[position]
        view.findViewById<ImageView>(R.id.healthCheckIssueIcon).setImageResource(issue.categoryIconResourceId)
        view.findViewById<TextView>(R.id.healthCheckIssueTitle).text = issue.title
        // The when covers all three severities. Adding a severity stops this from compiling until
        // the new severity gets a label and a color.
        val (label, color) = when (issue.severity) {
            HealthCheckIssueSeverity.CRITICAL -> R.string.com_weldedor_string_health_check_severity_critical to R.color.com_weldedor_color_integration_health_blocking_text
            HealthCheckIssueSeverity.WARNING -> R.string.com_weldedor_string_health_check_severity_warning to R.color.com_weldedor_color_integration_health_recommended_text
            // INFO shows the recommendation label.
            HealthCheckIssueSeverity.INFO -> R.string.com_weldedor_string_health_check_severity_recommendation to R.color.com_weldedor_color_integration_health_info_text
        }
        view.findViewById<TextView>(R.id.healthCheckIssueSeverity).apply {
            setText(label)
            // getColor turns the color resource into a color value. A raw resource id given to
            // setTextColor would be read as a color.
            setTextColor(context.getColor(color))
        }
        return view
    }
}
