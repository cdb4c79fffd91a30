/*
 * Keeps the partner list in one in-memory field. save swaps in the given list as a whole, and
 * getPartners returns it, which is an empty list until the first save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.internal.X3MPartner

internal class X3MInMemoryNetworkRepository : X3MNetworkRepository {
    private var partners: List<X3MPartner> = listOf()

    override fun save(partners: List<X3MPartner>) {
        this.partners = partners
    }

    override fun getPartners(): List<X3MPartner> = partners
}
