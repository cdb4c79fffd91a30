/*
 * Defines where the partner list is kept: one call stores a list and the other reads it back.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain

import com.weldedor.android.xmediator.core.internal.X3MPartner

interface X3MNetworkRepository {
    fun save(partners: List<X3MPartner>)
    fun getPartners(): List<X3MPartner>
}
