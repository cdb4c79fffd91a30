/*
 * Show failures an adapter reports; the code and the reason may each be null.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterShowError {
    data class ShowFailed(
        val internalErrorCode: Int? = null,
        val reason: String? = null,
    ) : AdapterShowError()
}
