package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.internal.InitConfiguration

/**
 * What the SDK knows that the debugging suite shows: its key and version, what the app gave at
 * start and the backend's init answer.
 */
internal interface DebuggingSuiteRepository {
    val appKey: String
    val sdkVersion: String
    val initSettings: InitSettings

    /** How the last init ended; null while it runs. */
    val initResult: InitResult?
    val initConfiguration: InitConfiguration
}
