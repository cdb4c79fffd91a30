package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.model.AdEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.model.AdEventType
import com.weldedor.android.xmediator.core.internal.MediationBackend
import com.weldedor.android.xmediator.core.internal.PlacementConfig
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Loads and shows the ads of one full-screen format. A load asks the mediation backend to fill the
 * placement; a show uses the ad up. Every event reaches the added listeners on the main thread,
 * and is recorded for the debugging suite's event viewer.
 */
abstract class FullscreenAds<L : FullscreenAds.Listener> internal constructor() {

    /**
     * The events of a full-screen ad. Each takes the placement id, except that [onImpression]
     * takes the placement the show was made for.
     */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult)
        fun onFailedToLoad(placementId: String, loadError: LoadError)
        fun onFailedToShow(placementId: String, showError: ShowError)
        fun onShowed(placementId: String)
        fun onImpression(placement: String, impressionData: ImpressionData)
        fun onClicked(placementId: String)
        fun onDismissed(placementId: String)
    }

    private val listeners = CopyOnWriteArrayList<L>()
    private val readyAds = ConcurrentHashMap<String, PlacementConfig>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: L) {
        listeners.add(listener)
    }

    fun isReady(placementId: String): Boolean = readyAds.containsKey(placementId)

    fun load(placementId: String) {
        record(placementId, AdEventType.LOAD)
        mainHandler.post {
            val fill = MediationBackend.fill(placementId)
            if (fill == null) {
                record(placementId, AdEventType.LOAD_FAILED, "No fill")
                listeners.forEach { it.onFailedToLoad(placementId, LoadError("No fill for $placementId")) }
            } else {
                readyAds[placementId] = fill
                record(placementId, AdEventType.FILL, fill.network)
                listeners.forEach { it.onLoaded(placementId, LoadResult(fill.network)) }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun show(placementId: String, activity: Activity) = present(placementId, placementId)

    /**
     * Shows the ready ad of [placementId]: showed, the impression (reported for [placement]),
     * what the format adds on completion, then dismissed. Without a ready ad, failed to show.
     */
    protected fun present(placementId: String, placement: String) {
        mainHandler.post {
            val fill = readyAds.remove(placementId)
            if (fill == null) {
                record(placementId, AdEventType.SHOW_FAILED, "No ad ready")
                listeners.forEach { it.onFailedToShow(placementId, ShowError("No ad ready for $placementId")) }
                return@post
            }
            val impression = ImpressionData(placementId, fill.mediation, fill.network, fill.adUnit, fill.revenue)
            record(placementId, AdEventType.SHOW)
            listeners.forEach { it.onShowed(placementId) }
            record(placementId, AdEventType.IMPRESSION)
            listeners.forEach { it.onImpression(placement, impression) }
            listeners.forEach { onCompleted(it, placementId) }
            record(placementId, AdEventType.DISMISS)
            listeners.forEach { it.onDismissed(placementId) }
        }
    }

    /** The format, from the class's name: Interstitial, Rewarded or AppOpen. */
    private val adType = javaClass.simpleName.removeSuffix("Ads")

    private fun record(placementId: String, type: AdEventType, detail: String? = null) =
        ServiceLocator.eventViewerRepository.add(AdEvent(placementId, adType, type, System.currentTimeMillis(), detail))

    /** What a shown ad of this format tells [listener] before it is dismissed. */
    internal open fun onCompleted(listener: L, placementId: String) {}
}
