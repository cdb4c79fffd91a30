package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/** The debugger or test suite that a mediation has. */
internal enum class MediatorDebugger {
    MAX, X3M, LEVELPLAY, ADMOB, FAIRBID;

    companion object {
        /** The debugger of the mediation [mediation] (its name, any case); null for one without. */
        fun of(mediation: String): MediatorDebugger? = values().firstOrNull { it.name.equals(mediation, ignoreCase = true) }
    }
}
