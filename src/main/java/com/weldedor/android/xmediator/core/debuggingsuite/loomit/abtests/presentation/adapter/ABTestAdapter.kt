/*
 * Holds the A/B tests last given by updateData and binds one row per test, rebuilding that row's
 * group lines on every bind. A tap on a group line passes the row's adapter position and the group
 * to the listener set with setOnGroupClickListener. That position is an index into the list last
 * given, which ABTestContract takes as suiteIndex.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI

/** One row per A/B test: its name and a tappable line per group, the forced one highlighted. */
internal class ABTestAdapter : RecyclerView.Adapter<ABTestAdapter.ABTestViewHolder>() {
    private var abTests: List<ABTestUI> = emptyList()
    /**
     * Read when a line is tapped, not when it is bound, so a listener set after binding still gets
     * the taps of rows already shown; while null, taps do nothing.
     */
    private var onGroupClick: ((suiteIndex: Int, group: ABGroupUI) -> Unit)? = null

    /**
     * The whole list is swapped with no diff, so every row is rebound.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(abTests: List<ABTestUI>) {
        this.abTests = abTests
        notifyDataSetChanged()
    }

    fun setOnGroupClickListener(listener: (suiteIndex: Int, group: ABGroupUI) -> Unit) {
        onGroupClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ABTestViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_layout_list_item_ab_test, parent, false),
    )

    override fun onBindViewHolder(holder: ABTestViewHolder, position: Int) {
        val abTest = abTests[position]
        holder.itemView.findViewById<TextView>(R.id.abTestName).text = abTest.name
        val groups = holder.itemView.findViewById<LinearLayout>(R.id.abTestGroups)
        // Rows are recycled, so the group lines of the test bound here before must go first;
        // otherwise each rebind would stack more lines.
        groups.removeAllViews()
        abTest.groups.forEach { group ->
            val row = LayoutInflater.from(groups.context).inflate(R.layout.com_weldedor_layout_list_item_ab_group, groups, false) as TextView
            row.text = group.name
            // Each line is inflated fresh on every bind, so only a forced group gets bold text and
            // the highlight; the others start plain.
            if (group.isForced) {
                row.setTypeface(row.typeface, Typeface.BOLD)
                row.setBackgroundColor(ContextCompat.getColor(row.context, R.color.com_weldedor_color_ab_group_forced))
            }
            // The position is read at tap time, not captured at bind, so it matches the row's
            // place in the current list.
            row.setOnClickListener { onGroupClick?.invoke(holder.bindingAdapterPosition, group) }
            groups.addView(row)
        }
    }

    override fun getItemCount(): Int = abTests.size

    internal class ABTestViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
