/*
 * Backs the network list with NetworkItemView rows. It reports each tap as a position through a
 * listener that can be set or cleared at any time.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI

/** The testable networks' rows; a tap on a row tells the listener its position. */
internal class NetworksListAdapter : BaseAdapter() {
    private var networks: List<NetworkUI> = emptyList()
    private var onItemClick: ((position: Int) -> Unit)? = null

    fun submitList(networks: List<NetworkUI>) {
        this.networks = networks
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((position: Int) -> Unit)?) {
        onItemClick = listener
    }

    override fun getCount() = networks.size

    override fun getItem(position: Int) = networks[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? NetworkItemView ?: NetworkItemView.inflate(parent)
        view.bind(networks[position])
        // The listener is set again on every bind, so a reused row reports its new position. The
        // lambda reads onItemClick at tap time, so a listener set later still gets taps.
        view.setOnClickListener { onItemClick?.invoke(position) }
        return view
    }
}
