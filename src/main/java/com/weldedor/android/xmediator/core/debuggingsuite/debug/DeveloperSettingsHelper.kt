package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.internal.ServiceLocator

/**
 * The developer settings, kept in SharedPreferences: a custom country code, and ad simulation with
 * its parameters. Before the SDK has started there is nothing to read and nothing is saved.
 * The open* functions open the matching testing tool.
 */
internal object DeveloperSettingsHelper {
    private const val KEY_CUSTOM_COUNTRY_CODE = "custom_country_code"
    private const val KEY_AD_SIMULATION_ENABLED = "ad_simulation_enabled"

    private val settings: SharedPreferences? get() = preferences("com_weldedor_developer_settings")

    /** One entry per ad-simulation parameter that is set, under the keys of AdSimulationLoadParams. */
    private val adSimulationParams: SharedPreferences? get() = preferences("com_weldedor_ad_simulation_params")

    private fun preferences(name: String): SharedPreferences? =
        if (ServiceLocator.isInitialized) ServiceLocator.context.getSharedPreferences(name, Context.MODE_PRIVATE) else null

    /** Null for none; saving null removes it. */
    var customCountryCode: String?
        get() = settings?.getString(KEY_CUSTOM_COUNTRY_CODE, null)
        set(value) {
            settings?.edit()?.putString(KEY_CUSTOM_COUNTRY_CODE, value)?.apply()
        }

    var adSimulationEnabled: Boolean
        get() = settings?.getBoolean(KEY_AD_SIMULATION_ENABLED, false) ?: false
        set(value) {
            settings?.edit()?.putBoolean(KEY_AD_SIMULATION_ENABLED, value)?.apply()
        }

    /** The parameters saved, as text; a parameter that is not set has no key. */
    fun getAdSimulationLoadParams(): Map<String, String> =
        adSimulationParams?.all?.mapValues { it.value.toString() }.orEmpty()

    /** Replaces the saved parameters; a null one is left out, booleans are saved as "true"/"false". */
    fun saveAdSimulationLoadParams(
        loadTime: Long?,
        expirationTime: Long?,
        expirationOnPresent: Boolean,
        openTime: Long?,
        showTime: Long?,
        impressionTime: Long?,
        clickTime: Long?,
        closeTime: Long?,
        rewardTime: Long?,
        exceptionTime: Long?,
        loadErrorCode: Int?,
        loadErrorName: String?,
        presentErrorCode: Int?,
        presentErrorName: String?,
        developMode: Boolean,
        presentErrorAdFormat: String?,
    ) {
        val params = mapOf(
            "load_time" to loadTime,
            "expiration_time" to expirationTime,
            "expiration_on_present" to expirationOnPresent,
            "open_time" to openTime,
            "show_time" to showTime,
            "impression_time" to impressionTime,
            "click_time" to clickTime,
            "close_time" to closeTime,
            "reward_time" to rewardTime,
            "exception_time" to exceptionTime,
            "load_error_code" to loadErrorCode,
            "load_error_name" to loadErrorName,
            "present_error_code" to presentErrorCode,
            "present_error_name" to presentErrorName,
            "develop_mode" to developMode,
            "present_error_ad_format" to presentErrorAdFormat,
        )
        val editor = adSimulationParams?.edit()?.clear() ?: return
        params.forEach { (key, value) -> if (value != null) editor.putString(key, value.toString()) }
        editor.apply()
    }

    fun clearAdSimulationLoadParams() {
        adSimulationParams?.edit()?.clear()?.apply()
    }

    fun openMaxMediationDebugger(activity: Activity) = TestingTool.MaxTestingTool.open(activity)

    fun openLevelPlayTestSuite(activity: Activity) = TestingTool.LevelPlayTestingTool.open(activity)

    fun openGoogleAdInspector(activity: Activity) = TestingTool.GoogleTestingTool.open(activity)

    fun openFairbidTestSuite(activity: Activity) = TestingTool.FairBidTestingTool.open(activity)
}
