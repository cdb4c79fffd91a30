/*
 * Builds the privacy screen's Consent from three sources, read at call time: the IAB strings in
 * ConsentStorage, the app's ConsentInformation from the start settings, and the init result in
 * DebuggingSuiteRepository. The CMP adapter check only tests whether a class is present on the
 * classpath. It never calls into the consent platform.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.CmpAutomationResult
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.CmpAdapterStatus
import com.weldedor.android.xmediator.core.internal.ConsentDataSource
import com.weldedor.android.xmediator.core.internal.ConsentStorage

/**
 * The privacy settings: the stored IAB strings, the consent the app gave at start (all unknown when
 * it gave none) and, once init has run with CMP automation on, whether the consent platform's
 * adapter (Google's UMP) is in the app.
 */
internal class GetConsent(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val consentDataSource: ConsentDataSource,
    private val consentStorage: ConsentStorage,
) {
    operator fun invoke(): Consent {
        // The elvis keeps consentInformation non-null, so the Consent field and the automation
        // check below never deal with null.
        val consentInformation = consentDataSource.consentInformation
            ?: ConsentInformation(null, null, null, false, CMPDebugSettings(CMPDebugGeography.Disabled))
        return Consent(
            gdprApplies = consentStorage.gdprApplies,
            tcString = consentStorage.tcString,
            acString = consentStorage.acString,
            usPrivacyString = consentStorage.usPrivacyString,
            gppString = consentStorage.gppString,
            gppSectionId = consentStorage.gppSectionId,
            consentInformation = consentInformation,
            cmpAutomationResult = if (consentInformation.isCMPAutomationEnabled && debuggingSuiteRepository.initResult != null) {
                // Both conditions must hold. With automation off, or while initResult is null
                // because init is still running, cmpAutomationResult stays null and no adapter
                // status is shown.
                cmpAdapter()
            } else {
                null
            },
        )
    }

    /**
     * Class.forName succeeds only when the UMP library is in the app. No version is read, so
     * version is always null. Only ClassNotFoundException is caught, and other errors from loading
     * the class propagate to the caller.
     */
    private fun cmpAdapter(): CmpAutomationResult = try {
        Class.forName(UMP_CLASS)
        CmpAutomationResult(CmpAdapterStatus.FOUND, "Google UMP", null)
    } catch (e: ClassNotFoundException) {
        CmpAutomationResult(CmpAdapterStatus.MISSING, null, null)
    }

    private companion object {
        /**
         * This must be the full binary name of a class in the UMP library, or the probe reports
         * MISSING.
         */
        const val UMP_CLASS = "com.google.android.ump.UserMessagingPlatform"
    }
}
