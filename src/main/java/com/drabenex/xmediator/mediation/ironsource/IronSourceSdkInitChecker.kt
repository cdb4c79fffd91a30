/*
 * Records, under a coroutine mutex, which class first initialized the ironSource SDK and reports
 * ReInitialization when a different class asks later.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object IronSourceSdkInitChecker {

    /**
     * Makes the check and the store one step, so two first callers cannot both record their class.
     */
    private val mutex = Mutex()

    private var initializationClass: Class<*>? = null

    // The first caller fixes the initializing class; any other class afterwards is a re-initialization
    suspend fun checkInit(clazz: Class<*>): Either<AdapterLoadError.ReInitialization, Unit> =
        mutex.withLock {
            // Example: checkInit(A) stores A; checkInit(A) succeeds again; checkInit(B) returns
            // ReInitialization.
            initializationClass.let {
                if (it == null) {
                    initializationClass = clazz
                    Unit.success()
                } else if (it != clazz) {
                    AdapterLoadError.ReInitialization.error()
                } else {
                    Unit.success()
                }
            }
        }
}
