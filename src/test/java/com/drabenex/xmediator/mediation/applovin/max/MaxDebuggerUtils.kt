package com.drabenex.xmediator.mediation.applovin.max

import android.content.Context

/** Test code: the MAX adapter's debugger helper; it records the context it was opened with. */
var maxDebuggerOpenedWith: Context? = null

fun openMediationDebugger(context: Context) {
    maxDebuggerOpenedWith = context
}
