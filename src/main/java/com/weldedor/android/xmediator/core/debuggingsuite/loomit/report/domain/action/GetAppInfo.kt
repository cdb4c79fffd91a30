/*
 * Collects the header's app info from the repository and the package manager at each call. The
 * Unity package version is always null here.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

/** The app's key, bundle id and version, and the SDK's version. */
internal class GetAppInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) {
    /**
     * versionName may be null, and then shows as N/D; the lookup uses the app's own package name.
     */
    operator fun invoke(): AppInfoUI = AppInfoUI(
        appKey = debuggingSuiteRepository.appKey,
        sdkVersion = debuggingSuiteRepository.sdkVersion,
        bundleId = context.packageName,
        appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "N/D",
        unityPackageVersion = null,
    )
}
