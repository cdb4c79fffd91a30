package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/** Drops the group forced on the A/B test with the id given. */
internal class ResetABTestGroup(private val abTestService: ABTestService) {
    operator fun invoke(abTestId: String) = abTestService.resetGroup(abTestId)
}
