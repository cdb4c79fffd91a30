/*
 * Selects the testing tools the debugging suite should offer. It keeps repository tools that match
 * a partner adapter reported by the network repository and whose classes are actually loadable.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository.TestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

internal class TestingToolsService(private val networksRepository: X3MNetworkRepository, private val toolsRepository: TestingToolsRepository) {

    /**
     * Example: partner classnames [A, C] and a tool listing [A, B] match on A, then `isAvailable`
     * must still load A or B. With no partners the result is empty.
     */
    fun fetchTestingTools(): List<TestingTool> = networksRepository
        .getPartners()
        .map { it.classname }
        .let { adapterClasses ->
            toolsRepository
                .get()
                .filter { testingTool ->
                    testingTool.classnames.any { it in adapterClasses }
                }.filter {
                    it.isAvailable()
                }
        }
}
