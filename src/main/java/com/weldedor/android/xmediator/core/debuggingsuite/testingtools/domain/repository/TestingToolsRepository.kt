/*
 * Supplies the fixed list of testing tools that the suite can offer.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool

internal interface TestingToolsRepository {
    fun get(): List<TestingTool>
}

/** Every testing tool the suite knows. */
internal class TestingToolsInMemoryRepository : TestingToolsRepository {
    /**
     * Builds a new list on every call, always in this order. Adding a tool means adding it here.
     */
    override fun get(): List<TestingTool> = listOf(
        TestingTool.GoogleTestingTool,
        TestingTool.MaxTestingTool,
        TestingTool.FairBidTestingTool,
        TestingTool.LevelPlayTestingTool,
    )
}
