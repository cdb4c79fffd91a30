/*
 * Records each callback from an ad adapter's load, show and reward listeners as a short string in
 * a list, so that a test can compare the whole sequence with one assertEquals. Errors are appended
 * through their toString, and tests match them by building an equal error.
 */
package com.drabenex.xmediator.mediation

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener

/** Listens to an adapter as the mediation core would and writes down each event in order (printed when a name is given). */
class AdapterEvents(private val name: String? = null) : LoadableListener, AdapterShowListener, RewardListener {
    /**
     * Kept in arrival order with duplicates left in, so an event that fires twice shows up twice.
     */
    val events = mutableListOf<String>()

    fun add(event: String) {
        events += event
        // Printing happens only when a name was given, so test output stays quiet by default.
        if (name != null) println("$name: $event")
    }

    override fun onLoaded(info: AdapterLoadInfo) = add("loaded")
    override fun onFailedToLoad(error: AdapterLoadError) = add("failedToLoad $error")
    override fun onShowed() = add("showed")
    override fun onClicked() = add("clicked")
    override fun onDismissed() = add("dismissed")
    override fun onNetworkImpression() = add("impression")
    override fun onFailedToShow(error: AdapterShowError) = add("failedToShow $error")
    override fun onEarnReward() = add("reward")
}
