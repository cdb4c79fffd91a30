/*
 * Gathers the user info screen's values in one suspend call. The advertising id is read on the IO
 * dispatcher, the other values directly from their sources.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.ConsentDataSource
import com.weldedor.android.xmediator.core.internal.DeviceInfoSource
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.UserIdSource
import kotlinx.coroutines.withContext

/**
 * The user id, the advertising id (ifa, read off the main thread), the SDK's install id (xifa) and
 * the debug settings: the test and verbose flags and the consent platform's debug geography.
 */
internal class GetUserInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val userIdSource: UserIdSource,
    private val deviceInfoSource: DeviceInfoSource,
    private val consentDataSource: ConsentDataSource,
    private val dispatchers: DispatcherProvider,
) {
    suspend operator fun invoke(): UserInfoUI {
        // Runs on the IO dispatcher, not the caller's, and the call suspends until the advertising
        // id returns.
        val ifa = withContext(dispatchers.io) { deviceInfoSource.advertisingId(context) }
        val settings = debuggingSuiteRepository.initSettings
        // A null at either step, no consent information or no debug settings, makes the geography
        // show as N/D.
        val geography = consentDataSource.consentInformation?.cmpDebugSettings?.debugGeography
        // A null userId or ifa shows as N/D, while xifa is used as given. Example: test true,
        // verbose false and no geography give "Test: true, verbose: false, CMP debug geography:
        // N/D". A geography shows as its class's simple name.
        return UserInfoUI(
            userId = userIdSource.userId ?: "N/D",
            ifa = ifa ?: "N/D",
            xIfa = userIdSource.xifa,
            debugSetting = "Test: ${settings.isTest}, verbose: ${settings.isVerbose}, " +
                "CMP debug geography: ${geography?.javaClass?.simpleName ?: "N/D"}",
        )
    }
}
