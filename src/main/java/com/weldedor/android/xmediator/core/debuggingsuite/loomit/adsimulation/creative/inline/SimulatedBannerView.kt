/*
 * Draws a fake banner whose size comes from a BannerSize converted from dp to pixels, inflating a
 * different layout for each size. It also publishes, as a StateFlow, whether the banner is really
 * visible to the user. Attach, detach, visibility and window-focus callbacks each update their own
 * flag and then recompute one combined value. refreshVisuals sets the background and then restarts
 * a looping animation that moves the logo along a figure-eight path. Detaching stops that
 * animation, and reattaching does not start it again.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.weldedor.android.xmediator.core.internal.BannerVisibility
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.cos
import kotlin.math.sin

internal class SimulatedBannerView : FrameLayout {

    /**
     * Starts true, so a view that is attached and shown before any focus callback arrives already
     * counts as shown.
     */
    private var windowFocused = true

    /** Bookkeeping bit: is this view currently attached to a window?
     */
    private var attached: Boolean = false

    /** In attached && shown && windowFocused. */
    private val beingShownState = MutableStateFlow(BannerVisibility.Hidden)

    /** In attached && shown && windowFocused as a flow */
    val beingShownFlow: StateFlow<BannerVisibility> = beingShownState.asStateFlow()

    /**
     * Kept so stopAnimation can cancel the running loop; startAnimation overwrites this field
     * without cancelling an earlier animator, so callers must stop first.
     */
    private var animator: ValueAnimator? = null

    /** Hook to tell the first time this view is attached to something **/
    @Suppress("PropertyName")
    internal var onFirstAttach: (() -> Unit)? = null

    @JvmOverloads
    constructor(
        context: Context,
        bannerSize: BannerSize,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Converts dp to pixels, truncating the result: a height of 50 at density 2.75 gives
        // 137.5, which becomes 137.
        val targetWidth = (bannerSize.width * resources.displayMetrics.density).toInt()
        val targetHeight = (bannerSize.height * resources.displayMetrics.density).toInt()
        minimumWidth = targetWidth
        minimumHeight = targetHeight
        // Fixes the size that a parent uses when it adds this view without passing its own layout
        // params.
        layoutParams = LayoutParams(targetWidth, targetHeight)

        val inflater = LayoutInflater.from(context)
        // Adaptive is matched by type and the other sizes by identity; each branch picks the
        // layout inflated for that size.
        val layoutResId = when (bannerSize) {
            is BannerSize.Adaptive -> R.layout.com_weldedor_layout_simulated_banner_adaptive_view
            BannerSize.Mrec -> R.layout.com_weldedor_layout_simulated_banner_mrec_view
            BannerSize.Phone -> R.layout.com_weldedor_layout_simulated_banner_phone_view
            BannerSize.Tablet -> R.layout.com_weldedor_layout_simulated_banner_tablet_view
        }
        // attachToRoot is true, so the inflated content becomes children of this FrameLayout.
        inflater.inflate(layoutResId, this, true)
    }

    private fun updateBeingShown() {
        // isShown needs this view and every ancestor to be VISIBLE; for example, an attached and
        // visible banner whose window has lost focus reports Hidden.
        val isBeingShown = attached && isShown && windowFocused
        // Emitting on a MutableStateFlow always succeeds, and collectors are not notified again
        // when the value equals the current one.
        beingShownState.tryEmit(
            if (isBeingShown) BannerVisibility.Shown else BannerVisibility.Hidden
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        // Runs the hook and then clears it, so later reattachments do not run it again; it runs
        // before the state update.
        onFirstAttach?.invoke()
        onFirstAttach = null
        updateBeingShown()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        updateBeingShown()
        // Cancels the infinite animator so it does not keep running for a detached view; callers
        // must call refreshVisuals or startAnimation again after reattaching.
        stopAnimation()
    }

    /**
     * This callback also fires when an ancestor's visibility changes, so isShown is read again
     * here.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateBeingShown()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        windowFocused = hasWindowFocus
        updateBeingShown()
    }

    /**
     * Stops before starting so the previous animator is cancelled before its reference is
     * replaced.
     */
    fun refreshVisuals(colorResId: Int) {
        setColor(colorResId)
        stopAnimation()
        startAnimation()
    }

    fun setColor(colorResId: Int) {
        setBackgroundResource(colorResId)
    }

    fun startAnimation() {
        // Returns without animating when the inflated layout has no logo view.
        val logoImageView = findViewById<ImageView>(R.id.com_weldedor_banner_logo) ?: return
        val amplitude = 30f
        // Sweeps the angle from 0 to 2π linearly every 4 seconds and repeats forever.
        val animator = ValueAnimator.ofFloat(0f, 2 * Math.PI.toFloat()).apply {
            duration = 4000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { animateTranslation(amplitude, logoImageView, it) }
        }
        this@SimulatedBannerView.animator = animator
        animator.start()
    }

    fun stopAnimation() {
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator = null
    }

    companion object {
        /**
         * Animates the translation of an ImageView along a figure-eight
         * (Lissajous) curve.
         *
         * @param amplitudeDp The amplitude of the movement in pixels.
         * @param view The ImageView to be animated.
         * @param it The ValueAnimator providing the current angle.
         */
        private fun animateTranslation(
            amplitudeDp: Float,
            view: ImageView,
            it: ValueAnimator
        ) {
            // Despite its name, this value is the angle in radians.
            val fraction = (it.animatedValue as Float).toDouble()
            val translationX = amplitudeDp * sin(fraction).toFloat()
            // y = A·sin t·cos t = (A/2)·sin 2t, so y completes two cycles per x cycle; at t=π/4,
            // x≈21.2 px and y=15 px, with the amplitude applied as raw pixels.
            val translationY = amplitudeDp * sin(fraction).toFloat() * cos(fraction).toFloat()

            view.translationX = translationX
            view.translationY = translationY
        }
    }
}
