package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/** Forces the group [group] on the A/B test with the id given. */
internal class ForceABTestGroup(private val abTestService: ABTestService) {
    operator fun invoke(abTestId: String, group: String) = abTestService.forceGroup(abTestId, group)
}
