package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MediatorIconUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.internal.NetworkConfig

/** One mediation's tab of the Loomit integration report. */
internal data class MediationInfoUI(
    val name: String,
    val icon: MediatorIconUI?,
    val missingAdapter: Boolean,
    val debugger: MediatorDebugger?,
    val networks: List<NetworkConfig>,
    val sdkVersion: String?,
    val adapterVersion: String?,
)
