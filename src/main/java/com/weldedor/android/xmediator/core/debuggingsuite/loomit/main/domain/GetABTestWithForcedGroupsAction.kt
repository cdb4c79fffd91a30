package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MediatorIconUI

/** The first A/B test with a forced group, with the mediations that group runs; null if none. */
internal class GetABTestWithForcedGroupsAction(private val abTestService: ABTestService) {
    operator fun invoke(): ForcedABTestUI? = abTestService.abTests.firstNotNullOfOrNull { abTest ->
        abTestService.forcedGroup(abTest.id)?.let { group ->
            val mediations = abTest.groups.firstOrNull { it.name == group }?.mediations.orEmpty()
            ForcedABTestUI(abTest.id, group, mediations.map(MediatorIconUI::of))
        }
    }
}
