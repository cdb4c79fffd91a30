package com.drabenex.xmediator.core.utils

/**
 * The SDK's feature flags that the debugging suite reads. All are on; a test may switch one off.
 */
object XMediatorToggles {
    var liveTestingEnabled = true
    var isDebuggingSuiteEventViewerEnabled = true
    var debuggingSuiteDeveloperSettings = true

    fun isConsentGppStringEnabled(): Boolean = true
}
