/*
 * Holds an optional partner list, which can be read as a property and is replaced through save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp

import com.weldedor.android.xmediator.core.internal.X3MPartner

internal interface NetworkRepository {
    val partners: List<X3MPartner>?
    fun save(partners: List<X3MPartner>)
}
