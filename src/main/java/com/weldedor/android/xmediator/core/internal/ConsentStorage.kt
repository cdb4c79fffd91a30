package com.weldedor.android.xmediator.core.internal

import android.content.SharedPreferences

/**
 * The consent that a consent platform leaves in the app's default preferences under the IAB keys
 * (TCF v2, Google's additional consent, US privacy, GPP). [preferences] is null before the SDK has
 * started: then nothing is stored.
 */
internal class ConsentStorage(private val preferences: () -> SharedPreferences?) {
    val tcString: String? get() = string("IABTCF_TCString")
    val acString: String? get() = string("IABTCF_AddtlConsent")
    val usPrivacyString: String? get() = string("IABUSPrivacy_String")
    val gppString: String? get() = string("IABGPP_HDR_GppString")
    val gppSectionId: String? get() = string("IABGPP_GppSID")

    /** IABTCF_gdprApplies: 1 applies, 0 does not; null when not stored. */
    val gdprApplies: Boolean?
        get() = preferences()?.takeIf { it.contains("IABTCF_gdprApplies") }?.getInt("IABTCF_gdprApplies", 0)?.let { it == 1 }

    /** Whether IABTCF_VendorConsents (one '0'/'1' per vendor, vendor 1 first) grants [vendorId]. */
    fun hasTcfVendorConsent(vendorId: Int): Boolean = string("IABTCF_VendorConsents")?.getOrNull(vendorId - 1) == '1'

    /** Whether the additional-consent string ("version~id.id...~...") lists [vendorId] as consented. */
    fun hasAcVendorConsent(vendorId: Int): Boolean =
        acString?.split('~')?.getOrNull(1)?.split('.')?.contains(vendorId.toString()) == true

    private fun string(key: String): String? = preferences()?.getString(key, null)
}
