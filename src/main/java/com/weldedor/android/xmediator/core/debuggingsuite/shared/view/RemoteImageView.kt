package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import java.util.Locale

/**
 * The image of a network's logo. Nothing is downloaded here: each network has a placeholder.
 */
internal class RemoteImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)

/** Shows the logo of the network [name]; a network without one gets the generic logo. */
internal fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    setImageResource(
        when (name.lowercase(Locale.ROOT)) {
            "facebook" -> R.drawable.com_weldedor_drawable_network_facebook
            "ironsource" -> R.drawable.com_weldedor_drawable_network_ironsource
            "applovin" -> R.drawable.com_weldedor_drawable_network_applovin
            else -> R.drawable.com_weldedor_drawable_network_generic
        },
    )
}
