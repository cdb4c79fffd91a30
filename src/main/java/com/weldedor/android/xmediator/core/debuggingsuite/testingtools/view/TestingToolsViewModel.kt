package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The testing tools that the app holds, for the testing-tools screen. */
internal class TestingToolsViewModel(private val getAvailableTools: GetAvailableTools) {
    /**
     * Each call returns a new cold flow. It runs the action when collected and emits once, so
     * collecting again reads the tools again.
     */
    fun getTestingTools(): Flow<List<TestingTool>> = flow { emit(getAvailableTools()) }
    fun onCleared() = Unit
}
