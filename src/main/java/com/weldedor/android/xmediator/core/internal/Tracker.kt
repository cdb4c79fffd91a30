package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

private val trackingCategory = Category("Tracking")

/** Records what the SDK tracks of its use; each event goes to the SDK's log. */
internal class Tracker {
    fun track(event: String, properties: Map<String, String> = emptyMap()) =
        XMediatorLogger.info(trackingCategory) { "$event $properties" }
}
