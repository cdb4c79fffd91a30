/*
 * A use case that returns the testing tools TestingToolsService reports, for the testing-tools
 * screen.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService

internal class GetAvailableTools(private val testingToolsService: TestingToolsService) {
    /**
     * Synchronous: it runs on whatever thread collects the flow.
     */
    operator fun invoke(): List<TestingTool> = testingToolsService.fetchTestingTools()
}
