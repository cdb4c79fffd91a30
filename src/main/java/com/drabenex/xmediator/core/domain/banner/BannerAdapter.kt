package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A network's banner as the mediation drives it: the listeners are set, load() is called, [view]
 * is placed on screen, and destroy() releases it.
 */
interface BannerAdapter {
    var loadListener: LoadableListener?
    var showListener: AdapterShowListener?
    var view: View?

    /**
     * True when the adapter reports the network's own impression through onNetworkImpression.
     */
    var networkImpressionAware: Boolean

    fun load()
    fun destroy()
}
