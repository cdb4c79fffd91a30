/*
 * Builds one report tab per mediation that the mediation service lists, in its order. Each tab
 * joins the mediation's versions with its adapter check, icon, debugger and the networks of the
 * init configuration.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MediatorIconUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger

/** Each configured mediation with its versions, its networks, its debugger and whether its adapter is there. */
internal class GetMediationsInfo(
    private val mediationService: MediationService,
    private val networkRepository: NetworkRepository,
) {
    /**
     * The mediation's name is the key for every lookup: adapter presence, icon, debugger and
     * networks. A name missing from the configuration gets an empty network list.
     */
    operator fun invoke(): List<MediationInfoUI> = mediationService.mediations().map { mediation ->
        MediationInfoUI(
            name = mediation.name,
            icon = MediatorIconUI.of(mediation.name),
            missingAdapter = !mediationService.hasAdapter(mediation.name),
            debugger = MediatorDebugger.of(mediation.name),
            networks = networkRepository.getNetworks(mediation.name),
            sdkVersion = mediation.sdkVersion,
            adapterVersion = mediation.adapterVersion,
        )
    }
}
