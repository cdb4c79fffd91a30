/*
 * Maps a mediation's name to the drawable the suite shows for it, by matching the name against the
 * constants' names.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import androidx.annotation.DrawableRes
import com.drabenex.xmediator.core.R

/** The icon of a mediation; a mediation the suite does not know gets OTHER's. */
internal enum class MediatorIconUI(@DrawableRes val drawableResId: Int) {
    LOOMIT(R.drawable.com_weldedor_drawable_mediator_loomit),
    X3M(R.drawable.com_weldedor_drawable_mediator_x3m),
    MAX(R.drawable.com_weldedor_drawable_mediator_max),
    LEVELPLAY(R.drawable.com_weldedor_drawable_mediator_levelplay),
    ADMOB(R.drawable.com_weldedor_drawable_mediator_admob),
    FAIRBID(R.drawable.com_weldedor_drawable_mediator_fairbid),
    OTHER(R.drawable.com_weldedor_drawable_mediator_other);

    companion object {
        /**
         * The match ignores case, so "levelplay" and "LevelPlay" both give LEVELPLAY. A constant's
         * name is the only key, so a new mediation needs a constant spelled like its name.
         */
        fun of(mediation: String): MediatorIconUI = values().firstOrNull { it.name.equals(mediation, ignoreCase = true) } ?: OTHER
    }
}
