package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI

/** The A/B tests of the init configuration, each group marked when it is the one forced. */
internal class GetABTests(private val abTestService: ABTestService) {
    operator fun invoke(): List<ABTestUI> = abTestService.abTests.map { abTest ->
        val forced = abTestService.forcedGroup(abTest.id)
        ABTestUI(abTest.id, abTest.name, abTest.groups.map { ABGroupUI(it.name, it.name == forced) })
    }
}
