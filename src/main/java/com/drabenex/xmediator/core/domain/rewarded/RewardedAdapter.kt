package com.drabenex.xmediator.core.domain.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A network's rewarded ad as the mediation drives it. The load listener is set by load(), the show
 * and reward listeners by show(), so until show() an adapter sees only a load listener.
 */
abstract class RewardedAdapter {
    var loadListener: LoadableListener? = null
        private set
    var showListener: AdapterShowListener? = null
        private set
    var rewardListener: RewardListener? = null
        private set

    abstract fun isReady(): Boolean
    protected abstract fun onLoad()
    protected abstract fun onShowed(activity: Activity)
    protected abstract fun onDestroy()

    fun load(listener: LoadableListener) {
        loadListener = listener
        onLoad()
    }

    fun show(activity: Activity, listener: AdapterShowListener, rewardListener: RewardListener) {
        showListener = listener
        this.rewardListener = rewardListener
        onShowed(activity)
    }

    fun destroy() = onDestroy()
}

interface RewardListener {
    fun onEarnReward()
}
