/*
 * Fixed banner sizes given as width and height in dp, with Adaptive taking whatever pair the
 * caller passes.
 */
package com.drabenex.xmediator.core.domain.banner

/**
 * Banner sizes in dp.
 */
sealed class BannerSize(val width: Int, val height: Int) {
    object Phone : BannerSize(320, 50)
    object Mrec : BannerSize(300, 250)
    object Tablet : BannerSize(728, 90)
    class Adaptive(width: Int, height: Int) : BannerSize(width, height)
}
