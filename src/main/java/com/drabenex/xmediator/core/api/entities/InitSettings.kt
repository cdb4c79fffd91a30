/*
 * Holds what the app hands the SDK at start; it can only be made through Builder, whose setters
 * each return the builder so they chain.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * What the app tells the SDK at [com.weldedor.android.xmediator.core.api.XMediatorAds.startWith]:
 * consent, user properties and the test and verbose flags. Built with [Builder].
 */
class InitSettings private constructor(
    val consentInformation: ConsentInformation?,
    val isTest: Boolean,
    val isVerbose: Boolean,
    val userProperties: UserProperties,
) {

    /**
     * Fields left unset keep their defaults: no consent information, test and verbose off, and a
     * fresh UserProperties with no user id.
     */
    class Builder {
        private var consentInformation: ConsentInformation? = null
        private var test = false
        private var verbose = false
        private var userProperties = UserProperties()

        fun setConsentInformation(consentInformation: ConsentInformation) = apply { this.consentInformation = consentInformation }
        fun setTest(test: Boolean) = apply { this.test = test }
        fun setVerbose(verbose: Boolean) = apply { this.verbose = verbose }
        fun setUserProperties(userProperties: UserProperties) = apply { this.userProperties = userProperties }

        /**
         * Builds from the builder's current values, so the same builder can build again after
         * further setters.
         */
        fun build() = InitSettings(consentInformation, test, verbose, userProperties)
    }
}
