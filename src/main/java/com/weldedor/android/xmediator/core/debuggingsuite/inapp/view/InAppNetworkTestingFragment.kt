/*
 * Shows the in-app network testing screen: a list of testable networks where tapping a row opens a
 * dialog to start or stop a test. The fragment builds its contract in onCreate from
 * ServiceLocator, or uses NotInitializedInAppNetworkTestingViewModel when the locator is not
 * initialized. Each time the view is created, it opens a main-thread scope and collects two flows:
 * the contract's networks go into the adapter, and its navigation closes the screen. onDestroyView
 * cancels that scope, so collection runs only while a view exists, while the contract lives until
 * onDestroy. Confirmed dialog choices are passed back to the contract.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.Navigation
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NotInitializedInAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworkItemView
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworksListAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.closeScreen
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class InAppNetworkTestingFragment : Fragment() {

    /**
     * Built once per fragment instance in onCreate and released in onDestroy, so it survives view
     * recreation. It is null only before onCreate.
     */
    private var contract: InAppNetworkTestingContract? = null
    private var adapter: NetworksListAdapter? = null
    /**
     * Position of the row whose isSelected is true in the last emitted list, or -1 when no row is
     * selected. Clicks compare against it to tell the running test apart from other rows.
     */
    private var selectedIndex: Int = -1

    /**
     * Created for each view in setupAdapter and cancelled in onDestroyView. Any launch made while
     * it is null does nothing.
     */
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the locator is ready, the view model is wired from its services. Save and clear are
        // built on the same selectedNetworkRepository, while the selected-network getter is taken
        // ready-made.
        contract = if (ServiceLocator.isInitialized) {
            val networkStatusService: NetworkStatusService = ServiceLocator.networkStatusService
            val repository: DebuggingSuiteRepository = ServiceLocator.debuggingSuiteRepository
            val getTestableNetworks: GetTestableNetworks = GetTestableNetworks(
                repository,
                networkStatusService
            )
            val getSelectedNetwork: GetSelectedNetwork = ServiceLocator.getSelectedNetworkAction
            val saveSelectedNetwork: SaveSelectedNetwork = SaveSelectedNetwork(
                ServiceLocator.selectedNetworkRepository
            )
            val clearSelectedNetwork: ClearSelectedNetwork = ClearSelectedNetwork(
                ServiceLocator.selectedNetworkRepository
            )
            InAppNetworkTestingViewModel(
                getTestableNetworks,
                getSelectedNetwork,
                saveSelectedNetwork,
                clearSelectedNetwork
            )
        } else {
            // No locator property is read on this path, and a view model without dependencies is
            // used instead.
            NotInitializedInAppNetworkTestingViewModel()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.com_weldedor_layout_activity_in_app_network_testing, container, false)
    }

    override fun onDestroy() {
        // The contract outlives view recreation, so it is released with the fragment rather than
        // with the view.
        contract?.onCleared()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cancelling the scope stops both collectors, so no list update or navigation event
        // reaches an adapter or view that is being torn down.
        adapter?.setOnItemClickListener(null)
        scope?.cancel()
        scope = null
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(R.string.com_weldedor_string_in_app_testing)
        // setupAdapter must run first because it creates the scope; without it, both launches
        // below are skipped since scope is null. setupListView then receives the non-null adapter.
        setupAdapter()
        setupListView()
        scope?.launch {
            contract?.networks?.collect { networks ->
                selectedIndex = networks.indexOfFirst { it.isSelected }
                adapter?.submitList(networks)
            }
        }
        scope?.launch {
            contract?.navigation?.collect { navigation ->
                when (navigation) {
                    is Navigation.Exit -> closeScreen()
                }
            }
        }
    }

    private fun setupAdapter() {
        // The main dispatcher keeps flow collection and adapter updates on the UI thread.
        scope = CoroutineScope(Dispatchers.Main)
        adapter = NetworksListAdapter().also {
            // Clicking the network under test offers to stop it; any other starts a new test
            it.setOnItemClickListener { index ->
                if (index == selectedIndex) {
                    showStopTestDialog()
                } else {
                    showStartTestDialog(index)
                }
            }
        }
    }

    private fun setupListView() {
        val listView = requireView().findViewById<ListView>(R.id.networksList)
        listView.adapter = adapter
        // The cast assumes every row view built by the adapter is a NetworkItemView. Each row is
        // told through onViewRecycled when the ListView recycles it.
        listView.setRecyclerListener { view ->
            (view as NetworkItemView).onViewRecycled()
        }
    }

    private fun showStartTestDialog(index: Int) {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_start_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_start_test) { _ , _ ->
                contract?.onNetworkSelected(index)
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel, ::onCancelClick)
            .show()
    }

    private fun showStopTestDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _ , _ ->
                contract?.stopTest()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel, ::onDismissClick)
            .show()
    }

    /**
     * Both negative handlers are empty: the dialog dismisses itself on any button, so cancelling
     * leaves the selection unchanged.
     */
    private fun onCancelClick(dialog: DialogInterface, which: Int) {}

    private fun onDismissClick(dialog: DialogInterface, which: Int) {}

    companion object {
        /**
         * Returns a fragment with no arguments, since all of its state is built in onCreate and
         * onViewCreated.
         */
        fun newInstance(): InAppNetworkTestingFragment = InAppNetworkTestingFragment()
    }
}
