package com.drabenex.xmediator.core.utils.logging

/**
 * A log category. Each part of the SDK adds its own as an extension property on the companion,
 * e.g. `val Category.Companion.facebook`.
 */
class Category(val name: String) {
    companion object
}
