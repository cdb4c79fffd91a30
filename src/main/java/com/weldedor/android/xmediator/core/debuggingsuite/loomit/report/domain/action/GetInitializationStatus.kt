/*
 * Maps the repository's init result to a status: a null result means in progress, Success means
 * succeeded, and an Error means failed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.drabenex.xmediator.core.api.entities.InitResult
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration.Companion.milliseconds

/** The init's status now, then again every 500 ms while init runs, until it has ended. */
internal class GetInitializationStatus(private val debuggingSuiteRepository: DebuggingSuiteRepository) {
    operator fun invoke(): Flow<InitializationStatus> = flow {
        // The first status is emitted even when in progress; later polls emit only the final one,
        // so InProgress reaches a collector at most once. Example: results null, null, Success
        // give InProgress, then Succeeded about 1000 ms later.
        var status = status()
        emit(status)
        // Cold flow: each collection polls on its own. If init never ends, polling goes on until
        // the collector cancels.
        while (status == InitializationStatus.InProgress) {
            delay(500.milliseconds)
            status = status()
            if (status != InitializationStatus.InProgress) emit(status)
        }
    }

    private fun status(): InitializationStatus = when (debuggingSuiteRepository.initResult) {
        null -> InitializationStatus.InProgress
        InitResult.Success -> InitializationStatus.Succeeded
        is InitResult.Error -> InitializationStatus.Failed
    }
}
