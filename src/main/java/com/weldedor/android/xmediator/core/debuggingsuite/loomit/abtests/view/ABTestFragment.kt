/*
 * Shows the A/B tests reported by the contract as a list and lets the user force or reset a test's
 * group. onCreate picks the contract once per fragment, and onViewCreated builds the list, a
 * main-thread scope and a spinner, then collects the contract's test lists into the adapter. Group
 * taps go through showConfirmationDialog, which records the action in RestartBannerStateStore
 * before calling the contract in the same scope. The scope and view references live only between
 * onViewCreated and onDestroyView, while the contract lives until onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter.ABTestAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class ABTestFragment : Fragment() {

    companion object {
        fun newInstance(): ABTestFragment = ABTestFragment()
    }

    /**
     * Set in onCreate and kept across view recreation; the other three fields are rebuilt per view
     * and nulled in onDestroyView.
     */
    private var contract: ABTestContract? = null
    private var scope: CoroutineScope? = null
    private var adapter: ABTestAdapter? = null
    private var progressBar: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.com_weldedor_layout_activity_ab_test, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the real view model only when ServiceLocator is initialized, since its actions read
        // services from it; otherwise ABTestNotInitialized stands in.
        contract = if (ServiceLocator.isInitialized) {
            ABTestViewModel(
                getInitializationStatus = GetInitializationStatus(ServiceLocator.debuggingSuiteRepository),
                getABTests = GetABTests(ServiceLocator.abTestService),
                forceABTestGroup = ForceABTestGroup(ServiceLocator.abTestService),
                resetABTest = ResetABTestGroup(ServiceLocator.abTestService)
            )
        } else {
            ABTestNotInitialized()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        activity.configureActionBar(R.string.com_weldedor_string_ab_testing_label, true)
        // setupList must run before the launch below because it creates scope; without it
        // scope?.launch does nothing and the list never fills.
        setupList()

        // Each emitted list replaces the adapter data, switches the subtitle and hides the
        // spinner, so the spinner stays visible until the first emission.
        scope?.launch {
            contract?.abTests?.collect { data ->
                adapter?.updateData(data)
                showSubtitle(data)
                progressBar?.visibility = View.GONE
            }
        }
    }

    private fun setupList() {
        // A new scope per view, cancelled in onDestroyView, so the collector and any pending force
        // or reset calls stop with the view.
        scope = CoroutineScope(DispatcherProvider().main)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        adapter = ABTestAdapter()
        adapter?.setOnGroupClickListener { suiteIndex, groupItem ->
            showConfirmationDialog(suiteIndex, groupItem)
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        progressBar = requireView().findViewById<ProgressBar>(R.id.loadingSpinner).apply {
            visibility = View.VISIBLE
        }
    }

    private fun showConfirmationDialog(suiteIndex: Int, groupItem: ABGroupUI) {
        // A tap on a forced group leads to a reset, and a tap on any other group leads to forcing
        // it.
        if (groupItem.isForced) {
            // For example, after confirming a force the state is AFTER_FORCE_SET, so the next tap
            // on a forced group resets it at once and clears the state, while in any other state
            // the user is asked first.
            if (RestartBannerStateStore.state.value == RestartBannerState.AFTER_FORCE_SET) {
                // The group was just forced: clear the banner state and reset without asking
                RestartBannerStateStore.clear()
                scope?.launch { contract?.resetABTest(suiteIndex) }
            } else {
                ABTestDialogHelper.showResetGroupDialog(requireContext()) { confirmReset(suiteIndex) }
            }
        } else {
            ABTestDialogHelper.showForceGroupDialog(requireContext()) { confirmForce(suiteIndex, groupItem) }
        }
    }

    private fun confirmForce(suiteIndex: Int, groupItem: ABGroupUI) {
        // The banner state is set before the force is launched; the contract receives the suite
        // index and the group's name.
        RestartBannerStateStore.setState(RestartBannerState.AFTER_FORCE_SET)
        scope?.launch { contract?.forceGroup(suiteIndex, groupItem.name) }
    }

    private fun confirmReset(suiteIndex: Int) {
        // Marks the banner state as AFTER_RESET, so a later tap on a forced group asks again
        // before resetting.
        RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
        scope?.launch { contract?.resetABTest(suiteIndex) }
    }

    override fun onDestroyView() {
        // Cancelled before the view references are dropped so the collector cannot touch a
        // destroyed view.
        scope?.cancel()
        scope = null
        adapter = null
        progressBar = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cleared here and not in onDestroyView because the contract is created in onCreate and
        // outlives each view.
        contract?.onCleared()
        super.onDestroy()
    }

    private fun showSubtitle(data: List<ABTestUI>) {
        val defaultSubtitle = requireView().findViewById<View>(R.id.subtitleDefault)
        val resultSubtitle = requireView().findViewById<View>(R.id.subtitleSuccess)
        // An empty list shows the default subtitle; any non-empty list shows the success subtitle
        // instead.
        if (data.isEmpty()) {
            defaultSubtitle.visibility = View.VISIBLE
            resultSubtitle.visibility = View.GONE
        } else {
            defaultSubtitle.visibility = View.GONE
            resultSubtitle.visibility = View.VISIBLE
        }
    }
}
