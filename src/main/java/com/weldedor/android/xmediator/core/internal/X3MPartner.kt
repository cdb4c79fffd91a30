package com.weldedor.android.xmediator.core.internal

/**
 * A partner network of the init configuration and the class name of its adapter. [vendorId] is
 * its consent vendor id: its IAB TCF vendor id, or with [acVendor] its Google additional-consent
 * id; null when it has none.
 */
data class X3MPartner(
    val name: String = "",
    val classname: String = "",
    val vendorId: Int? = null,
    val acVendor: Boolean = false,
)
