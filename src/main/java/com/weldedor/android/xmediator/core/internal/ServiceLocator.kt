package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.HealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InitConfigurationNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.ServiceLocatorDebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository.TestingToolsInMemoryRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository

/**
 * The SDK's own holder of what it knows and of what is built from it.
 * [com.weldedor.android.xmediator.core.api.XMediatorAds.startWith] starts it; [isInitialized]
 * tells whether it has started.
 */
object ServiceLocator {

    // ---- State: set by start() and by the backend's init answer ----

    private var startContext: Context? = null

    /** The application context; read it only when [isInitialized]. */
    val context: Context
        get() = checkNotNull(startContext) { "The SDK has not started" }

    val isInitialized: Boolean
        get() = startContext != null

    var appKey: String = ""
        private set

    /** Consent, user properties, test and verbose flags, as the app gave them at start. */
    var initSettings: InitSettings = InitSettings.Builder().build()
        private set

    /** The backend's init answer; empty until it arrives. Its partners go to [x3mNetworkRepository]. */
    var initConfiguration: InitConfiguration = InitConfiguration()
        internal set(value) {
            field = value
            x3mNetworkRepository.save(value.partners)
        }

    /** How the last init ended; null before it ends. */
    var initResult: InitResult? = null
        internal set

    // ---- The SDK's ads ----

    var interstitialAds = InterstitialAds()
        private set
    var rewardedAds = RewardedAds()
        private set
    var appOpenAds = AppOpenAds()
        private set

    // ---- Built from the state (the debugging suite's repositories and services) ----

    internal val debuggingSuiteRepository: DebuggingSuiteRepository by lazy { ServiceLocatorDebuggingSuiteRepository() }
    internal val x3mNetworkRepository: X3MNetworkRepository by lazy { X3MInMemoryNetworkRepository() }
    internal val selectedNetworkRepository by lazy {
        SelectedNetworkRepository { context.getSharedPreferences("com_weldedor_ds_selected_network", Context.MODE_PRIVATE) }
    }
    internal val getSelectedNetworkAction by lazy { GetSelectedNetwork(selectedNetworkRepository) }
    internal val testingToolsService by lazy { TestingToolsService(x3mNetworkRepository, TestingToolsInMemoryRepository()) }
    internal val abTestService by lazy {
        ABTestService(debuggingSuiteRepository) { context.getSharedPreferences("com_weldedor_ds_ab_tests", Context.MODE_PRIVATE) }
    }
    internal val userIdSource by lazy {
        UserIdSource { context.getSharedPreferences("com_weldedor_ds_user", Context.MODE_PRIVATE) }
    }
    internal val deviceInfoSource by lazy { DeviceInfoSource() }
    internal val consentDataSource by lazy { ConsentDataSource() }

    /** The ads' events, as the Ads classes record them. */
    internal val eventViewerRepository by lazy { EventViewerRepository() }
    internal val placementRepository by lazy { PlacementRepository(debuggingSuiteRepository) }
    internal val healthCheckRepository by lazy { HealthCheckRepository(debuggingSuiteRepository) }
    internal val healthCheckService by lazy { HealthCheckService(debuggingSuiteRepository) }

    /** Partner networks, the consent a consent platform stored, the ads and tracking (privacy, in-app testing, ad quality). */
    internal val networkStatusService by lazy { NetworkStatusService(x3mNetworkRepository, debuggingSuiteRepository) }
    @Suppress("DEPRECATION")
    internal val consentStorage by lazy {
        ConsentStorage { if (isInitialized) PreferenceManager.getDefaultSharedPreferences(context) else null }
    }
    internal val adService by lazy { AdService() }
    internal val tracker by lazy { Tracker() }

    /** The mediations and their networks (the Loomit integration report). */
    internal val mediationService by lazy { MediationService(debuggingSuiteRepository, networkStatusService) }
    internal val networkRepository: NetworkRepository by lazy { InitConfigurationNetworkRepository(debuggingSuiteRepository) }

    // ---- Start ----

    internal fun start(context: Context, appKey: String, initSettings: InitSettings) {
        startContext = context
        this.appKey = appKey
        this.initSettings = initSettings
        initResult = null
    }

    /** Forgets the start, the init answer, the ads and their events, as a fresh process would. */
    @VisibleForTesting
    fun reset() {
        startContext = null
        appKey = ""
        initSettings = InitSettings.Builder().build()
        initConfiguration = InitConfiguration()
        initResult = null
        interstitialAds = InterstitialAds()
        rewardedAds = RewardedAds()
        appOpenAds = AppOpenAds()
        eventViewerRepository.clear()
    }
}
