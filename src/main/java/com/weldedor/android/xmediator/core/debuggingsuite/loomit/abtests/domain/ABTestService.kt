package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import android.content.SharedPreferences
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.ABTestConfig

/**
 * The A/B tests of the init configuration and the group forced on each, kept in [preferences] by
 * test id until it is reset.
 */
internal class ABTestService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val preferences: () -> SharedPreferences,
) {
    val abTests: List<ABTestConfig> get() = debuggingSuiteRepository.initConfiguration.abTests

    fun forcedGroup(abTestId: String): String? = preferences().getString(abTestId, null)

    fun forceGroup(abTestId: String, group: String) = preferences().edit().putString(abTestId, group).apply()

    fun resetGroup(abTestId: String) = preferences().edit().remove(abTestId).apply()
}
