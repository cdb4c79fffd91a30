package com.drabenex.xmediator.core.api.entities

/**
 * The outcome of [com.weldedor.android.xmediator.core.api.XMediatorAds.startWith].
 */
sealed class InitResult {

    object Success : InitResult()

    /**
     * Init failed; a plain Error may succeed when started again.
     */
    open class Error(val message: String) : InitResult() {
        /** The SDK had already started: the first start stands. */
        class ReInit : Error("The SDK is already initialized")

        /** The backend has disabled this app: starting again will not help. */
        class AppDisabled : Error("The app is disabled")
    }
}
