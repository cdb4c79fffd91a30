/*
 * Shows the network list last given by updateData, one row per NetworkConfig in list order. The
 * view holder fills a row's name, SDK and adapter versions and logo at each bind.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.internal.NetworkConfig

/** The networks of the selected mediation: logo, name, SDK and adapter versions. */
internal class IntegrationReportAdapter : RecyclerView.Adapter<IntegrationReportAdapter.NetworkViewHolder>() {
    /**
     * Replaced whole by updateData and never changed in place.
     */
    private var networks: List<NetworkConfig> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(networks: List<NetworkConfig>) {
        this.networks = networks
        // No diff is made, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NetworkViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_layout_list_item_success_partner, parent, false),
    )

    override fun onBindViewHolder(holder: NetworkViewHolder, position: Int) = holder.bind(networks[position])

    override fun getItemCount(): Int = networks.size

    internal class NetworkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(network: NetworkConfig) {
            // Every field is set on every bind, so a recycled row keeps no text from the network
            // it showed before.
            itemView.findViewById<TextView>(R.id.tv_network_name).text = network.name
            itemView.findViewById<TextView>(R.id.tv_sdk_version).text = network.sdkVersion
            itemView.findViewById<TextView>(R.id.tv_adapter_version).text = network.adapterVersion
            // The logo is looked up by the network's name.
            itemView.findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(network.name)
        }
    }
}
