/*
 * Adds Category.ironSource, the log category for IronSource lines, backed by one shared instance.
 */
package com.drabenex.xmediator.mediation.ironsource.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val ironSourceCategory = Category("IronSource")

val Category.Companion.ironSource: Category get() = ironSourceCategory
