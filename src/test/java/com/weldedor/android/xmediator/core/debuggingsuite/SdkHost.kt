package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.os.Looper.getMainLooper
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs what the main looper has been posted (the SDK's work and coroutines). */
fun idle() = shadowOf(getMainLooper()).idle()

/**
 * A test rule: the app's activity [host], which starts the SDK on an init configuration (the
 * setting xmediator.config) and opens the debugging suite. Clears the setting and the SDK's state
 * afterwards.
 */
class SdkHost : ExternalResource() {
    val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Starts the SDK as the app does, on the init answer of [config] (a path). */
    fun start(
        appKey: String = "app-key",
        settings: InitSettings = InitSettings.Builder().build(),
        config: String = "examples/xmediator-config.json",
    ) {
        ServiceLocator.reset()
        System.setProperty("xmediator.config", config)
        XMediatorAds.startWith(host, appKey, settings) { }
        idle()
    }

    /** Opens the suite as launch(host, isLoomit) asks, and lets its screen load. */
    fun openSuite(isLoomit: Boolean = false): DebuggingSuiteActivity {
        DebuggingSuiteActivity.launch(host, isLoomit)
        return Robolectric.buildActivity(DebuggingSuiteActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .also { idle() }
    }

    override fun after() {
        System.clearProperty("xmediator.config")
        ServiceLocator.reset()
        RestartBannerStateStore.clear()
    }
}
