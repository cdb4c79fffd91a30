package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * A network's interstitial as the mediation drives it. The load listener is set by load() and the
 * show listener by show(), so until show() an adapter sees only a load listener.
 */
abstract class InterstitialAdapter : FullscreenAdapter() {
    fun show(activity: Activity, listener: AdapterShowListener) {
        showWith(activity, listener)
    }
}
