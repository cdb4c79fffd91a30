package com.drabenex.xmediator.core.domain.waterfall.entities.request

/** An ad format, with the name that requests and settings use for it. */
enum class AdType(val value: String) {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    APP_OPEN("app_open"),
}
