package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

/** A testable network's row: its logo and name, and whether it is under test. */
internal class NetworkItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun bind(network: NetworkUI) {
        findViewById<RemoteImageView>(R.id.networkLogo).setNetworkImageUrlByName(network.name)
        findViewById<TextView>(R.id.networkName).text = network.name
        findViewById<TextView>(R.id.networkUnderTest).isVisible = network.isSelected
    }

    /** The row leaves the screen: its tap no longer reaches the list. */
    fun onViewRecycled() = setOnClickListener(null)

    companion object {
        fun inflate(parent: ViewGroup) = LayoutInflater.from(parent.context)
            .inflate(R.layout.com_weldedor_list_item_network, parent, false) as NetworkItemView
    }
}
