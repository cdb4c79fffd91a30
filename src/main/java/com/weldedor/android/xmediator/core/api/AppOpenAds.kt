package com.weldedor.android.xmediator.core.api

import android.app.Activity

/**
 * The SDK's app-open ads ([XMediatorAds.getAppOpen]).
 */
class AppOpenAds internal constructor() : FullscreenAds<AppOpenAds.Listener>() {

    interface Listener : FullscreenAds.Listener

    /** Shows like [show] and reports the impression for [placement], e.g. the app's screen. */
    @Suppress("UNUSED_PARAMETER")
    fun show(placementId: String, activity: Activity, placement: String) = present(placementId, placement)
}
