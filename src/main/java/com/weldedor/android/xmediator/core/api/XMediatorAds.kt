package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.internal.MediationBackend
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import java.io.IOException

/**
 * The SDK's entry point: starts it, and gives its ads and its debugging suite.
 */
object XMediatorAds {

    @JvmStatic
    val interstitial: InterstitialAds
        get() = ServiceLocator.interstitialAds

    @JvmStatic
    val rewarded: RewardedAds
        get() = ServiceLocator.rewardedAds

    @JvmStatic
    val appOpen: AppOpenAds
        get() = ServiceLocator.appOpenAds

    /**
     * Starts the SDK: asks the backend for the init configuration and calls [initCallback] on the
     * main thread with the result. After a successful start, a new start ends in ReInit.
     */
    @JvmStatic
    fun startWith(activity: Activity, appKey: String, initSettings: InitSettings, initCallback: (InitResult) -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper())
        if (ServiceLocator.initResult == InitResult.Success) {
            mainHandler.post { initCallback(InitResult.Error.ReInit()) }
            return
        }
        ServiceLocator.start(activity.applicationContext, appKey, initSettings)
        mainHandler.post {
            val result = try {
                val configuration = MediationBackend.requestInit(ServiceLocator.context)
                ServiceLocator.initConfiguration = configuration
                if (configuration.appDisabled) InitResult.Error.AppDisabled() else InitResult.Success
            } catch (e: IOException) {
                InitResult.Error("Init request failed: ${e.message}")
            }
            ServiceLocator.initResult = result
            initCallback(result)
        }
    }

    /**
     * Opens the debugging suite on its Loomit menu, on the UI thread.
     */
    @JvmStatic
    fun openDebuggingSuite(activity: Activity) {
        activity.runOnUiThread { DebuggingSuiteActivity.launch(activity, isLoomit = true) }
    }
}
