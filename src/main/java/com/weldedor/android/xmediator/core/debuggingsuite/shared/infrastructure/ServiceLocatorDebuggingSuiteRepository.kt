package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.ServiceLocator

/** The SDK's own version. */
private const val SDK_VERSION = "1.179.0"

/**
 * Reads what ServiceLocator holds at each call, so the suite always shows the latest init answer.
 */
internal class ServiceLocatorDebuggingSuiteRepository : DebuggingSuiteRepository {
    override val appKey get() = ServiceLocator.appKey
    override val sdkVersion get() = SDK_VERSION
    override val initSettings get() = ServiceLocator.initSettings
    override val initResult get() = ServiceLocator.initResult
    override val initConfiguration get() = ServiceLocator.initConfiguration
}
