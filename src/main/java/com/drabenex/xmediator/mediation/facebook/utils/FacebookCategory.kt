/*
 * Adds Category.facebook, the log category for Facebook lines, backed by one shared instance.
 */
package com.drabenex.xmediator.mediation.facebook.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val facebookCategory = Category("Facebook")

val Category.Companion.facebook: Category get() = facebookCategory
