package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitMainMenuFragment
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.applyDebuggingSuiteWindowInsets
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.syncActionBarUpButtonWithBackStack

/**
 * The debugging suite's window: one container where each screen replaces the one before it. It
 * opens on the X3M menu, or on the Loomit menu when launched with isLoomit. The menu is the root,
 * with no back-stack entry, so going back from it closes the suite.
 */
class DebuggingSuiteActivity : FragmentActivity() {

    /** The status bar colour before the suite's screens painted it; the X3M menu restores it. */
    internal var originalStatusBarColor: Int = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originalStatusBarColor = window.statusBarColor
        setContentView(R.layout.com_weldedor_layout_debugging_suite_container)
        if (savedInstanceState == null) {
            val root = if (intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)) LoomitMainMenuFragment() else MainMenuFragment()
            supportFragmentManager.beginTransaction().add(R.id.com_weldedor_ds_container, root).commit()
        }
        syncActionBarUpButtonWithBackStack()
        applyDebuggingSuiteWindowInsets()
    }

    /** The up button goes back one screen. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_IS_LOOMIT = "isLoomit"

        @JvmStatic
        @JvmOverloads
        fun launch(activity: Activity, isLoomit: Boolean = false) {
            activity.startActivity(Intent(activity, DebuggingSuiteActivity::class.java).putExtra(EXTRA_IS_LOOMIT, isLoomit))
        }
    }
}
