package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** The Loomit integration report: the init's status and, once init has ended, the mediations. */
internal interface LoomitIntegrationReportContract {
    val initializationStatus: Flow<InitializationStatus>
    val mediationInfo: Flow<List<MediationInfoUI>>

    /** The mediation [name] of the last list given; null if it has none of that name. */
    fun getMediationInfo(name: String): MediationInfoUI?
    fun onCleared()
}

internal class LoomitIntegrationReportViewModel(
    private val getMediationsInfo: GetMediationsInfo,
    getInitializationStatus: GetInitializationStatus,
) : LoomitIntegrationReportContract {
    private var mediations: List<MediationInfoUI> = emptyList()

    override val initializationStatus: Flow<InitializationStatus> = getInitializationStatus()
    override val mediationInfo: Flow<List<MediationInfoUI>> = getInitializationStatus()
        .filter { it != InitializationStatus.InProgress }
        .map { getMediationsInfo().also { mediations = it } }

    override fun getMediationInfo(name: String): MediationInfoUI? = mediations.firstOrNull { it.name == name }
    override fun onCleared() = Unit
}

/** Before the SDK has started: no init to report on, which the screen shows as its error. */
internal class LoomitIntegrationReportNotInitialized : LoomitIntegrationReportContract {
    override val initializationStatus: Flow<InitializationStatus> = flowOf(InitializationStatus.Failed)
    override val mediationInfo: Flow<List<MediationInfoUI>> = emptyFlow()
    override fun getMediationInfo(name: String): MediationInfoUI? = null
    override fun onCleared() = Unit
}
