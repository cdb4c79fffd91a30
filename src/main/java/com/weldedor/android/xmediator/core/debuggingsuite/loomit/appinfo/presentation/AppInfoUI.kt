/*
 * Holds app identification values for display; noData() fills every string field with the "N/D"
 * placeholder and leaves the Unity package version null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

internal data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val unityPackageVersion: String?
) {
    companion object {
        internal fun noData() = AppInfoUI(
            appKey = "N/D",
            sdkVersion = "N/D",
            bundleId = "N/D",
            appVersion = "N/D",
            unityPackageVersion = null
        )
    }
}
