package com.drabenex.xmediator.core.domain.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * A network's rewarded ad as the mediation drives it. The load listener is set by load(), the show
 * and reward listeners by show(), so until show() an adapter sees only a load listener.
 */
abstract class RewardedAdapter : FullscreenAdapter() {
    var rewardListener: RewardListener? = null
        private set

    fun show(activity: Activity, listener: AdapterShowListener, rewardListener: RewardListener) {
        this.rewardListener = rewardListener
        showWith(activity, listener)
    }
}

interface RewardListener {
    fun onEarnReward()
}
