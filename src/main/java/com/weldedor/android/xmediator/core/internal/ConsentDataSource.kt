package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/** The consent that the app gave the SDK at start. */
internal class ConsentDataSource {
    val consentInformation: ConsentInformation? get() = ServiceLocator.initSettings.consentInformation
}
