/*
 * Describes third-party testing tools the debugging suite can launch, each as a singleton subclass
 * pairing adapter class names with a button label resource. Availability means at least one listed
 * class loads by name. Opening calls a static function by reflection, so no adapter or SDK type is
 * referenced at compile time. Every failure to open is caught and logged as a warning rather than
 * thrown. The Google tool also falls back to calling the Google SDK directly, using a dynamic
 * proxy for its close listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.Proxy

internal sealed class TestingTool(
    val classnames: List<String>,
    @StringRes val displayNameResource: Int
) {

    abstract fun open(activity: Activity)

    /**
     * Returns true as soon as one name resolves and false for an empty list. `Class.forName` also
     * initializes the class it finds.
     */
    fun isAvailable(): Boolean = classnames.any { name ->
        try {
            Class.forName(name)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * Produces the class name, the message (written as "null" when absent) and one "\tat" line per
     * frame. Causes and suppressed exceptions are not included.
     */
    internal fun Throwable.getStackTraceString(): String {
        val stacktrace = this.stackTrace
        return buildString {
            append(this@getStackTraceString.javaClass.name)
            append(": ")
            append(this@getStackTraceString.message)
            append("\n")
            for (element in stacktrace) {
                append("\tat ")
                append(element)
                append("\n")
            }
        }
    }

    object GoogleTestingTool : TestingTool(
        listOf(
            "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork",
            "com.weldedor.android.xmediator.mediation.google.GoogleAdsMediation"
        ),
        com.drabenex.xmediator.core.R.string.com_weldedor_string_button_testing_tools_google
    ) {
        override fun open(activity: Activity) {
            // Whether the next-gen SDK's `MobileAds` class is present decides both which adapter
            // helper is called and which direct fallback runs if that call fails.
            val hasNextGen = try {
                Class.forName("com.google.android.libraries.ads.mobile.sdk.MobileAds")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
            // A missing class, a missing method and an exception thrown inside the helper (wrapped
            // by `invoke`) are all `Exception`s, so each one leads to the fallback below.
            try {
                if (hasNextGen) {
                    Class
                        .forName("com.weldedor.android.xmediator.mediation.google.utils.AdInspectorUtilsKt")
                        .getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                        .invoke(null, activity, inspectorClosedCallback)
                } else {
                    Class
                        .forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
                        .getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                        .invoke(null, activity, inspectorClosedCallback)
                }
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { describeAdapterFailure(e) }
                // fall back to opening the AdInspector directly through the Google SDK
                if (hasNextGen) openNextGenAdInspector() else openLegacyAdInspector(activity)
            }
        }

        /**
         * A new `Runnable` is built on each access. Each one only logs that the inspector closed.
         */
        private val inspectorClosedCallback: Runnable
            get() = Runnable {
                XMediatorLogger.debug(Category.debuggingSuite) { "Google's AdInspector closed." }
            }

        private fun openLegacyAdInspector(activity: Activity) {
            try {
                XMediatorLogger.debug(Category.debuggingSuite) { "Attempting to open Google's AdInspector using fallback" }

                val adsClass = Class.forName("com.google.android.gms.ads.MobileAds")
                val callbackClass = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")
                val callbackInterface = arrayOf(callbackClass)
                // The legacy API takes a `Context` plus the listener, whereas the next-gen one
                // below takes only the listener.
                val openAdInspector = adsClass.getMethod("openAdInspector", Context::class.java, callbackClass)

                // The proxy implements the SDK listener interface without compiling against it.
                // `onAdInspectorClosed` forwards to the logging callback, and every call returns
                // null.
                val callbackProxy = Proxy.newProxyInstance(callbackClass.classLoader, callbackInterface) { proxy, method, _ ->
                    when (method.name) {
                        "onAdInspectorClosed" -> inspectorClosedCallback.run()
                    }

                    null
                }
                // The receiver is null because `openAdInspector` is static.
                openAdInspector.invoke(null, activity, callbackProxy)
            } catch (e: Exception) {
                // A failure here ends the attempt. Only the message is logged, with no stack
                // trace.
                XMediatorLogger.warning(Category.debuggingSuite) { describeLegacyFallbackFailure(e) }
            }
        }

        private fun openNextGenAdInspector() {
            try {
                XMediatorLogger.debug(Category.debuggingSuite) { "Attempting to open Google's Next-Gen AdInspector using fallback" }

                val androidAdsClass = Class.forName("com.google.android.libraries.ads.mobile.sdk.MobileAds")
                val adInspectorCallbackClass = Class.forName("com.google.android.libraries.ads.mobile.sdk.common.OnAdInspectorClosedListener")
                val openAdInspector = androidAdsClass.getMethod("openAdInspector", adInspectorCallbackClass)
                val callbackInterface = arrayOf(adInspectorCallbackClass)

                val callbackProxy = Proxy.newProxyInstance(adInspectorCallbackClass.classLoader, callbackInterface) { proxy, method, _ ->
                    when (method.name) {
                        "onAdInspectorClosed" -> inspectorClosedCallback.run()
                    }

                    null
                }
                // Only the proxy is passed, matching the single-parameter signature looked up
                // above.
                openAdInspector.invoke(null, callbackProxy)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { describeNextGenFallbackFailure(e) }
            }
        }

        /**
         * Adapter failures log the full stack trace via `getStackTraceString`, while the fallback
         * failures below log only the message. With reflective calls the trace's first line names
         * the wrapper exception class.
         */
        private fun describeAdapterFailure(error: Exception) = buildString {
            append("Couldn't open Google's AdInspector through adapter: ")
            append(error.message)
            append(", stacktrace: ")
            append(error.getStackTraceString())
        }

        private fun describeNextGenFallbackFailure(e: Exception) = buildString {
            append("Couldn't open Google's Next-Gen AdInspector using fallback: ")
            append(e.message)
        }

        private fun describeLegacyFallbackFailure(e: Exception) = buildString {
            append("Couldn't open Google's AdInspector using fallback: ")
            append(e.message)
        }
    }

    object MaxTestingTool : TestingTool(
        listOf("com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork"),
        com.drabenex.xmediator.core.R.string.com_weldedor_string_button_testing_tools_max
    ) {

        /**
         * The activity is passed as the `Context` argument. Any reflection or runtime failure is
         * logged and the call returns normally.
         */
        override fun open(activity: Activity) {
            try {
                Class
                    .forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
                    .getMethod("openMediationDebugger", Context::class.java)
                    .invoke(null, activity)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { describeMaxFailure(e) }
            }
        }

        private fun describeMaxFailure(error: Exception) = buildString {
            append("Couldn't open Max's Mediation Debugger through adapter: ")
            append(error.message)
            append(", stacktrace: ")
            append(error.getStackTraceString())
        }
    }

    object FairBidTestingTool : TestingTool(
        listOf("com.drabenex.xmediator.mediation.fairbid.XMediatorFairBidPostbidMediationNetwork"),
        com.drabenex.xmediator.core.R.string.com_weldedor_string_button_testing_tools_fairbid
    ) {

        /**
         * `getMethod` matches parameter types exactly. The helper is therefore found only if it
         * declares an `Activity` parameter, unlike the `Context` lookups of the other tools.
         */
        override fun open(activity: Activity) {
            try {
                Class
                    .forName("com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt")
                    .getMethod("openTestSuite", Activity::class.java)
                    .invoke(null, activity)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { describeFairBidFailure(e) }
            }
        }

        private fun describeFairBidFailure(error: Exception) = buildString {
            append("Couldn't open FairBid Test Suite through adapter: ")
            append(error.message)
            append(", stacktrace: ")
            append(error.getStackTraceString())
        }
    }

    object LevelPlayTestingTool : TestingTool(
        listOf("com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation"),
        com.drabenex.xmediator.core.R.string.com_weldedor_string_button_testing_tools_levelplay
    ) {

        /**
         * Same reflective pattern as the Max tool: a static helper taking a `Context`, with
         * failures logged together with their stack trace.
         */
        override fun open(activity: Activity) {
            try {
                Class
                    .forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
                    .getMethod("openIntegrationTestSuite", Context::class.java)
                    .invoke(null, activity)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { describeLevelPlayFailure(e) }
            }
        }

        private fun describeLevelPlayFailure(error: Exception) = buildString {
            append("Couldn't open LevelPlay's Test Suite through adapter: ")
            append(error.message)
            append(", stacktrace: ")
            append(error.getStackTraceString())
        }
    }
}
