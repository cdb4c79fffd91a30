package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain

import com.drabenex.xmediator.core.api.entities.InitResult
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

/**
 * The health check runs on the init answer: it has a result once init has ended, and none when
 * init failed.
 */
internal class HealthCheckService(private val debuggingSuiteRepository: DebuggingSuiteRepository) {

    val hasRun: Boolean
        get() = debuggingSuiteRepository.initResult != null

    val initFailed: Boolean
        get() = debuggingSuiteRepository.initResult is InitResult.Error
}
