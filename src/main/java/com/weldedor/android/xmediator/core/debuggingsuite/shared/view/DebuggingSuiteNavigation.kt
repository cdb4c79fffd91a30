/*
 * Provides fragment navigation and window setup for the debugging suite screens, all built around
 * the container view `R.id.com_weldedor_ds_container` and the fragment back stack. `navigateTo`
 * pushes a screen onto that stack and `closeScreen` pops it, or finishes the activity once the
 * stack is empty. The activity helpers keep the action bar's up button and the container's padding
 * in step with the back stack and the system insets.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.graphics.Insets
import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.drabenex.xmediator.core.R

/**
 * Replacing rather than adding keeps only the new fragment attached in the container. The back
 * stack entry lets `closeScreen` or system back restore the previous screen.
 */
internal fun Fragment.navigateTo(fragment: Fragment) {
    parentFragmentManager
        .beginTransaction()
        .replace(R.id.com_weldedor_ds_container, fragment)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .addToBackStack(null)
        .commit()
}

internal fun Fragment.closeScreen() {
    // An empty back stack means the current fragment is the root screen, so closing it leaves the
    // whole activity.
    if (parentFragmentManager.backStackEntryCount > 0) {
        parentFragmentManager.popBackStack()
    } else {
        requireActivity().finish()
    }
}

internal fun FragmentActivity.syncActionBarUpButtonWithBackStack() {
    fun updateUpButtonState() {
        actionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)
    }

    // The listener fires only on later changes, so the direct call below sets the initial state.
    // The up button shows only while a screen can be popped.
    supportFragmentManager.addOnBackStackChangedListener { updateUpButtonState() }
    updateUpButtonState()
}

/**
 * Pads the view by the system bar and display cutout insets and consumes them.
 */
private fun applySystemBarInsets(
    view: View,
    insets: android.view.WindowInsets
): android.view.WindowInsets {
    val systemBarTypes = WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
    val bars = insets.getInsets(systemBarTypes)
    view.setPadding(bars.left, bars.top, bars.right, bars.bottom)

    return android.view.WindowInsets.Builder(insets)
        .setInsets(systemBarTypes, Insets.NONE)
        .build()
}

internal fun FragmentActivity.applyDebuggingSuiteWindowInsets() {
    // Below API 35 the container keeps default inset handling and no listener is installed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
    val container = findViewById<View>(R.id.com_weldedor_ds_container) ?: return
    // Each dispatch pads the container by the bar and cutout sizes, then passes children insets
    // with those types zeroed so they are not padded again.
    container.setOnApplyWindowInsetsListener(::applySystemBarInsets)
    container.requestApplyInsets()
}
