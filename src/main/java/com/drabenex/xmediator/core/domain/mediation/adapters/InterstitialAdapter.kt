package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A network's interstitial as the mediation drives it. The load listener is set by load() and the
 * show listener by show(), so until show() an adapter sees only a load listener.
 */
abstract class InterstitialAdapter {
    var loadListener: LoadableListener? = null
        private set
    var showListener: AdapterShowListener? = null
        private set

    abstract fun isReady(): Boolean
    protected abstract fun onLoad()
    protected abstract fun onShowed(activity: Activity)
    protected abstract fun onDestroy()

    fun load(listener: LoadableListener) {
        loadListener = listener
        onLoad()
    }

    fun show(activity: Activity, listener: AdapterShowListener) {
        showListener = listener
        onShowed(activity)
    }

    fun destroy() = onDestroy()
}
