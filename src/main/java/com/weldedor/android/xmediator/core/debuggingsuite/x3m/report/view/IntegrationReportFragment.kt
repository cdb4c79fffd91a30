/*
 * Shows the integration report screen: the ad network adapters that were found, the ones that are
 * missing, or a single error message, plus a share action in the menu. onCreate picks the
 * contract. When the service locator is initialized, it builds a view model from the locator's
 * repository and network status service; otherwise it uses X3MIntegrationReportNotInitialized.
 * onViewCreated opens a main-dispatcher scope that collects the contract's share and network-info
 * flows, turning each emission into a share from the activity or a redraw of the lists.
 * onDestroyView cancels that scope, while onDestroy calls onCleared on the contract, so the
 * contract outlives any recreated view.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportViewModel
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class IntegrationReportFragment : Fragment() {
    /**
     * Set once in onCreate and read by the collectors and the menu handler. Every use goes through
     * ?., so a null contract skips the work.
     */
    private var contract: IntegrationReportContract? = null
    /**
     * Lives from onViewCreated to onDestroyView, so collectors that touch the view stop when the
     * view goes away, even though the fragment itself may remain.
     */
    private var scope: CoroutineScope? = null

    companion object {
        fun newInstance() = IntegrationReportFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contract = if (ServiceLocator.isInitialized) {
            X3MIntegrationReportViewModel(
                GetNetworksInfo(
                    ServiceLocator.debuggingSuiteRepository,
                    ServiceLocator.networkStatusService
                )
            )
        } else {
            X3MIntegrationReportNotInitialized()
        }
        // Without this, onCreateOptionsMenu is never called and the share item never appears.
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The inflated menu holds R.id.action_share, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.com_weldedor_menu_share, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.com_weldedor_layout_activity_integration_report_x3m,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        activity.configureActionBar(R.string.com_weldedor_string_integration_report_label)
        // Creates a fresh scope for each view. The two flows run in separate launches so that
        // collecting one does not block the other.
        this.scope = CoroutineScope(DispatcherProvider().main).apply {
            launch {
                contract?.shareInfo?.collect {
                    // Each shareInfo emission is serialized to JSON and handed to the activity's
                    // share helper under the title "Integration report".
                    requireActivity().share("Integration report", it.toJsonString())
                }
            }
            launch {
                // Each NetworkInfo emission redraws the screen: Failed and SdkNotInitialized each
                // show their own message, and Success shows the lists.
                contract?.networkInfo?.collect { status ->
                    when (status) {
                        NetworkInfo.Failed -> setErrorMessage(R.string.com_weldedor_string_sdk_integrations_init_failed)
                        NetworkInfo.SdkNotInitialized -> setErrorMessage(R.string.com_weldedor_string_sdk_integrations_missing_init)
                        is NetworkInfo.Success -> {
                            // A Success whose hasNoAdapters is true shows the empty-integrations
                            // message instead of the two lists.
                            if (status.hasNoAdapters()) {
                                setErrorMessage(R.string.com_weldedor_string_sdk_integrations_empty)
                            } else {
                                // Each list method clears its own container first, so a repeated
                                // emission redraws the rows rather than appending to them.
                                showSuccessPartners(status.successAdapters)
                                showMissingAdapters(status.missingAdapters)
                            }
                        }
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the share item is consumed here. The contract answers through shareInfo, which
            // the collector above turns into the actual share.
            R.id.action_share -> {
                contract?.onShareClicked()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        // Cancelling stops the collectors before the view is gone, so they never call requireView
        // without a view. Nulling the field lets the next onViewCreated start a new scope.
        scope?.cancel()
        scope = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Called here rather than in onDestroyView because the contract is kept across view
        // recreation.
        contract?.onCleared()
        super.onDestroy()
    }

    private fun setErrorMessage(@StringRes messageId: Int) {
        // Hides the whole missing-adapters section so that only the message text is prominent.
        requireView().findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        val errorMessage = requireView().findViewById<TextView>(R.id.sdk_integrations_error_message)
        errorMessage.visibility = View.VISIBLE
        errorMessage.text = getString(messageId)
    }

    private fun showSuccessPartners(successAdapters: List<NetworkStatus.Successful>) {
        val successListParent = requireView().findViewById<LinearLayout>(R.id.sdk_integrations)
        // Clears rows left from an earlier emission before adding new ones.
        successListParent.removeAllViews()
        // An empty successful list reuses the error TextView for the empty message; the missing
        // section is left to showMissingAdapters.
        if (successAdapters.isEmpty()) {
            val errorMessage = requireView().findViewById<TextView>(R.id.sdk_integrations_error_message)
            errorMessage.visibility = View.VISIBLE
            errorMessage.text = this.resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
        } else {
            // Hides any message left visible by an earlier emission.
            requireView().findViewById<TextView>(R.id.sdk_integrations_error_message).visibility = View.GONE
            successAdapters.forEach { successAdapter ->
                XMediatorLogger.debug(Category.debuggingSuite) { formatFoundMessage(successAdapter) }
                // The parent is passed so the row gets its layout params, but attachToRoot is
                // false. The row is added explicitly below once its fields are filled.
                LayoutInflater.from(requireContext()).inflate(
                    R.layout.com_weldedor_layout_list_item_success_partner,
                    successListParent,
                    false
                ).apply {
                    findViewById<TextView>(R.id.tv_network_name).text = successAdapter.name
                    findViewById<TextView>(R.id.tv_sdk_version).text =
                        successAdapter.sdkVersion
                    findViewById<TextView>(R.id.tv_adapter_version).text =
                        successAdapter.adapterVersion
                    findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(
                        successAdapter.name
                    )
                    // Inside apply, this is the inflated row, so the row is added only after its
                    // texts and image are set.
                    successListParent.addView(this)
                }
            }
        }
    }

    /**
     * For example, the name "Foo" with adapter version "1.2" gives "Found Foo adapter version
     * 1.2".
     */
    private fun formatFoundMessage(successAdapter: NetworkStatus.Successful) =
        "Found ${successAdapter.name} adapter version ${successAdapter.adapterVersion}"

    private fun showMissingAdapters(missingAdapters: List<NetworkStatus.MissingAdapter>) {
        val missingListParent =
            requireView().findViewById<LinearLayout>(R.id.adapter_missing_integrations)
        missingListParent.removeAllViews()
        if (missingAdapters.isEmpty()) {
            // With no missing adapters, the whole section header and list are hidden.
            requireView().findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE
            missingAdapters.forEach { missingAdapter ->
                XMediatorLogger.debug(Category.debuggingSuite) { formatMissingMessage(missingAdapter) }
                LayoutInflater.from(requireContext()).inflate(
                    R.layout.com_weldedor_layout_list_item_missing_partner,
                    missingListParent,
                    false
                ).apply {
                    findViewById<TextView>(R.id.tv_network_name).text = missingAdapter.name
                    // Each row shows the adapter's own error text next to its network name and
                    // image.
                    findViewById<TextView>(R.id.tv_adapter_error).text = missingAdapter.error
                    findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(
                        missingAdapter.name
                    )
                    missingListParent.addView(this)
                }
            }
        }
    }

    /**
     * For example, the name "Foo" gives "Missing adapter for Foo".
     */
    private fun formatMissingMessage(missingAdapter: NetworkStatus.MissingAdapter) =
        "Missing adapter for ${missingAdapter.name}"
}
