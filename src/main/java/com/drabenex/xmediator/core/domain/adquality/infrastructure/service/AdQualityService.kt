package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import android.content.SharedPreferences
import com.weldedor.android.xmediator.core.internal.AdQualityConfig

/** The ad-quality service that the init configuration describes: its name, versions and test mode. */
internal class AdQualityService(config: AdQualityConfig, private val preferences: SharedPreferences) {
    val name = config.name
    val sdkVersion = config.sdkVersion
    val adapterVersion = config.adapterVersion

    /** The test mode that the next start takes; null takes the configuration's. Kept across starts. */
    var testModeOverride: Boolean?
        get() = if (preferences.contains(KEY_TEST_MODE)) preferences.getBoolean(KEY_TEST_MODE, false) else null
        set(value) {
            preferences.edit().apply { if (value == null) remove(KEY_TEST_MODE) else putBoolean(KEY_TEST_MODE, value) }.apply()
        }

    /** The test mode the service runs in, fixed when it starts. */
    val isTestModeEnabled: Boolean = testModeOverride ?: config.testMode

    private companion object {
        const val KEY_TEST_MODE = "test_mode"
    }
}
