package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * What a network's full-screen adapters share as the mediation drives them. The load listener is
 * set by load() and the show listener by each kind's show(), so until show() an adapter sees only
 * a load listener.
 */
abstract class FullscreenAdapter {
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

    protected fun showWith(activity: Activity, listener: AdapterShowListener) {
        showListener = listener
        onShowed(activity)
    }

    fun destroy() = onDestroy()
}
