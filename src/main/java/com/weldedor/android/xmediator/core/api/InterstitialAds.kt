package com.weldedor.android.xmediator.core.api

/**
 * The SDK's interstitial ads ([XMediatorAds.getInterstitial]).
 */
class InterstitialAds internal constructor() : FullscreenAds<InterstitialAds.Listener>() {

    interface Listener : FullscreenAds.Listener
}
