package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError {
    /**
     * The network refused or failed the request. Adapters give its text either as errorMessage or
     * as errorReason.
     */
    data class RequestFailed(
        val errorCode: Int? = null,
        val errorMessage: String? = null,
        val errorReason: String? = null,
    ) : AdapterLoadError()

    /**
     * The network SDK was already initialized by another adapter class.
     */
    object ReInitialization : AdapterLoadError()
}
