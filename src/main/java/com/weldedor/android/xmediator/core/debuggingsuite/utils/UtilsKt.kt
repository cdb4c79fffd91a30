/*
 * Holds independent extension helpers for the debugging-suite screens, with no shared state. It
 * styles the action bar and status bar, checks whether an activity belongs to the suite by its
 * class name, and shares text through a chooser. It also provides a repeating ticker flow,
 * pretty-printed JSON, and dp-to-pixel conversion.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.google.gson.GsonBuilder
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration

/**
 * Covers the deprecated status bar color setter used below.
 */
@Suppress("DEPRECATION")
internal fun Activity.configureActionBar(
    @StringRes titleResourceId: Int,
    isLoomit: Boolean = false,
    isLogoEnabled: Boolean = false,
) {
    actionBar?.let { actionBar ->
        actionBar.show()
        actionBar.setTitle(titleResourceId)
        actionBar.setHomeAsUpIndicator(R.drawable.com_weldedor_drawable_baseline_arrow_back)
        // isLoomit is the callers' back-button flag: it shows the up arrow, which the activity
        // takes back one screen.
        if (isLoomit) actionBar.setDisplayHomeAsUpEnabled(true)
        // The home icon and logo stay hidden unless a logo is requested; the later isLogoEnabled
        // block turns both on and sets the logo.
        if (!isLogoEnabled) {
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayUseLogoEnabled(false)
        }
    }
    // This runs outside the let block; the safe call makes it a no-op when the activity has no
    // action bar.
    actionBar?.setBackgroundDrawable(
        ColorDrawable(
            ContextCompat.getColor(
                this,
                R.color.com_weldedor_color_loomit_blue
            )
        )
    )
    if (isLogoEnabled)
        actionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setLogo(R.drawable.com_weldedor_drawable_action_bar_logo)
            setDisplayUseLogoEnabled(true)
        }
    // The status bar color is set only below API 35.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        this.window.statusBarColor =
            ContextCompat.getColor(this, R.color.com_weldedor_color_loomit_blue)
    }
}

internal fun Activity.isDebuggingSuiteActivity(): Boolean {
    // Matches on the package prefix of the runtime class, so activities in any subpackage of the
    // suite also count.
    return this::class.java.name.startsWith(
        "com.weldedor.android.xmediator.core.debuggingsuite",
    )
}

internal fun Activity.share(title: String, content: String) {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, content)
        type = "text/plain"
    }
    // The chooser shows the title and lets the user pick the receiving app each time.
    startActivity(Intent.createChooser(sendIntent, title))
}

internal fun Duration.tickerFlow(
    initialDelay: Duration = Duration.ZERO
): Flow<Unit> {
    // Emits once after initialDelay, then once per receiver duration for as long as it is
    // collected. For example, with a 5-second duration it emits at about 0, 5 and 10 seconds, each
    // delay starting after the collector returns. It ends only by cancellation, which cancellable
    // checks before each emission.
    return flow {
        delay(initialDelay)
        emit(Unit)
        while (true) {
            delay(this@tickerFlow)
            emit(Unit)
        }
    }.cancellable()
}

internal fun Any.toJsonString(): String {
    // A new pretty-printing Gson is built on every call.
    val gson = GsonBuilder()
        .setPrettyPrinting()
        .create()
    return gson.toJson(this)
}

internal fun Int.toPx(): Int {
    // Uses the system display density, not an activity's, and the result is truncated: 16 at
    // density 2.625 gives 42.
    val metrics = Resources.getSystem().displayMetrics
    return (this * metrics.density).toInt()
}
