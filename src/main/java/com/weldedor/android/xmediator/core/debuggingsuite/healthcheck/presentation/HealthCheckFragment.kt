/*
 * Shows the health-check issues in a ListView and opens a detail fragment for the tapped issue.
 * onCreate picks the contract once, using the real view model only when ServiceLocator is
 * initialized. onViewCreated wires the adapter and collects issues in a view scope, which
 * onDestroyView cancels so that no update reaches a dead view. The contract outlives view
 * recreation and is cleared in onDestroy. The isLoomit argument goes to the action bar and to
 * every detail opened.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.adapter.HealthCheckIssuesAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.navigateTo
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The health-check issues of the init answer, one row each; a tap opens the issue's detail.
 */
class HealthCheckFragment : Fragment() {

    private var contract: HealthCheckContract? = null
    private var viewScope: CoroutineScope? = null
    private var isLoomit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments, so it must be created
        // through newInstance.
        isLoomit = requireArguments().getBoolean(EXTRA_IS_LOOMIT)
        contract = if (ServiceLocator.isInitialized) {
            HealthCheckViewModel(ServiceLocator.healthCheckService, ServiceLocator.healthCheckRepository)
        } else {
            HealthCheckNotInitialized()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.com_weldedor_layout_activity_health_check, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(R.string.com_weldedor_string_loomit_main_health_check_title, isLoomit)

        val adapter = HealthCheckIssuesAdapter()
        view.findViewById<ListView>(R.id.issuesList).apply {
            this.adapter = adapter
            // The empty view shows while the adapter has no rows, which includes the time before
            // the first issues arrive.
            emptyView = view.findViewById(R.id.issuesEmpty)
            setOnItemClickListener { _, _, position, _ ->
                val issue = adapter.getItem(position)
                navigateTo(
                    HealthCheckIssueDetailFragment.newInstance(
                        title = issue.title,
                        detail = issue.detail,
                        categoryIconResourceId = issue.categoryIconResourceId,
                        evidenceItems = issue.evidenceItems,
                        documentationLinks = issue.documentationLinks,
                        isLoomit = isLoomit,
                        severity = issue.severity,
                    ),
                )
            }
        }
        // A new scope is made for each view. It uses the main dispatcher so that updateData
        // touches the adapter on the UI thread.
        viewScope = CoroutineScope(DispatcherProvider().main).apply {
            // Both contracts emit the issues once and complete, so the list shows the issues as
            // they were when the view was created.
            launch { contract?.issues?.collect { adapter.updateData(it) } }
        }
    }

    override fun onDestroyView() {
        // Stops collection for a view that is gone. A new view gets a new scope in onViewCreated.
        viewScope?.cancel()
        viewScope = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // onCleared runs only when the fragment itself is destroyed, not each time its view is
        // torn down.
        contract?.onCleared()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * Puts isLoomit in the arguments that onCreate reads back. Fragment arguments survive
         * re-creation by the system.
         */
        fun newInstance(isLoomit: Boolean) = HealthCheckFragment().apply {
            arguments = Bundle().apply { putBoolean(EXTRA_IS_LOOMIT, isLoomit) }
        }
    }
}
