/*
 * Shows a debugging screen that lists ad networks grouped by their consent state. In onCreate the
 * fragment reads its flag and builds a CMPVendorsViewModel on top of GetNetworksConsent and
 * NetworksConsentService, which are fed by ServiceLocator repositories and storage. In
 * onViewCreated it starts a main-dispatcher scope that collects the view model's networksConsent
 * and rebuilds a LinearLayout of subtitles and vendor rows on each Success. The scope and binding
 * belong to the view and are dropped in onDestroyView, while the view model lasts until onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.closeScreen
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class CMPVendorsFragment : Fragment() {

    companion object {

        /**
         * Stores the flag in the arguments Bundle under "isLoomit", so the fragment can be
         * recreated with it. onCreate reads it with requireArguments, which throws when the
         * fragment was built without this factory.
         */
        fun newInstance(isLoomit: Boolean): CMPVendorsFragment {
            return CMPVendorsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isLoomit", isLoomit)
                }
            }
        }
    }

    /**
     * Starts as false and is overwritten in onCreate, before any view exists that passes it to
     * configureActionBar.
     */
    private var isLoomit = false
    /**
     * Built by hand in onCreate rather than taken from a provider, so its onCleared is called
     * explicitly in onDestroy.
     */
    private var viewModel: CMPVendorsViewModel? = null
    /**
     * Recreated for every view in onViewCreated and cancelled in onDestroyView, so collection
     * never outlives the view it draws into.
     */
    private var scope: CoroutineScope? = null

    /**
     * Holds the list container found in the current view. It is null between onDestroyView and the
     * next onViewCreated.
     */
    private var binding: CMPVendorsFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isLoomit = requireArguments().getBoolean("isLoomit", false)
        viewModel = CMPVendorsViewModel(
            GetNetworksConsent(
                NetworksConsentService(
                    ServiceLocator.debuggingSuiteRepository,
                    ServiceLocator.x3mNetworkRepository,
                    ServiceLocator.networkRepository,
                    ServiceLocator.consentStorage
                )
            )
        )
        // Without this call the fragment would not take part in the options menu, and the home
        // item would not reach onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.com_weldedor_layout_activity_cmp_vendors, container, false)

    override fun onDestroy() {
        // This runs once per fragment instance, after any number of view recreations, so the view
        // model keeps its state across them.
        viewModel?.onCleared()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cancelling before binding is nulled stops the collector, so it does not inflate rows for
        // a view that is being torn down.
        scope?.cancel()
        scope = null
        binding = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow closes the screen and reports the event as consumed. Every
        // other item is handled by the superclass.
        if (item.itemId == android.R.id.home) {
            closeScreen()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().configureActionBar(
            R.string.com_weldedor_string_vendors_list,
            isLoomit = isLoomit
        )

        // A fresh scope is needed here because onDestroyView cancelled the previous one, and a
        // cancelled scope cannot launch again.
        scope = CoroutineScope(DispatcherProvider().main)

        // requireView() returns the same view passed to this method, so the list is looked up in
        // the freshly inflated layout.
        binding = CMPVendorsFragmentBinding.bind(requireView())

        // Collection runs until the scope is cancelled in onDestroyView. Each Success replaces the
        // rows that an earlier one added.
        scope?.launch {
            viewModel?.networksConsent?.collect { consent ->
                when (consent) {
                    // NotAvailable changes nothing, so any rows from an earlier Success stay on
                    // screen.
                    NetworksConsent.NotAvailable -> {}
                    is NetworksConsent.Success -> {
                        binding?.networksConsentList?.removeAllViews()

                        // There are five sections, in a fixed order: unsupported, TCF not granted,
                        // AC not granted, TCF granted and AC granted. A subtitle is added only
                        // when its list is non-empty. For example, a Success with 2 unavailable
                        // networks and 1 AC-granted network yields 5 children: a subtitle, 2 red
                        // rows, a subtitle and 1 plain row.
                        if (consent.unavailableNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.let {
                                addSubtitle(it, R.string.com_weldedor_string_unsupported)
                            }
                            consent.unavailableNetworks.forEach { networkConsent ->
                                binding?.networksConsentList?.let {
                                    addVendor(
                                        it,
                                        networkConsent,
                                        isRed = true
                                    )
                                }
                            }
                        }

                        // Like the unsupported section, the not-granted sections draw their names
                        // in red.
                        if (consent.tcfNotGrantedNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.let {
                                addSubtitle(it, R.string.com_weldedor_string_tcf_not_granted)
                            }
                            consent.tcfNotGrantedNetworks.forEach { networkConsent ->
                                binding?.networksConsentList?.let {
                                    addVendor(
                                        it,
                                        networkConsent,
                                        isRed = true
                                    )
                                }
                            }
                        }

                        if (consent.acNotGrantedNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.let {
                                addSubtitle(it, R.string.com_weldedor_string_ac_not_granted)
                            }
                            consent.acNotGrantedNetworks.forEach { networkConsent ->
                                binding?.networksConsentList?.let {
                                    addVendor(
                                        it,
                                        networkConsent,
                                        isRed = true
                                    )
                                }
                            }
                        }

                        // The granted sections pass isRed = false, so their names use the
                        // on-background colour instead of red.
                        if (consent.tcfGrantedNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.let {
                                addSubtitle(it, R.string.com_weldedor_string_tcf_granted)
                            }
                            consent.tcfGrantedNetworks.forEach { networkConsent ->
                                binding?.networksConsentList?.let {
                                    addVendor(
                                        it,
                                        networkConsent,
                                        isRed = false
                                    )
                                }
                            }
                        }

                        if (consent.acGrantedNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.let {
                                addSubtitle(it, R.string.com_weldedor_string_ac_granted)
                            }
                            consent.acGrantedNetworks.forEach { networkConsent ->
                                binding?.networksConsentList?.let {
                                    addVendor(
                                        it,
                                        networkConsent,
                                        isRed = false
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The row is inflated with the parent but not attached, so it gets the parent's layout params
     * and is then appended at the end. The cast requires the layout's root to be a TextView; any
     * other root throws ClassCastException.
     */
    private fun addSubtitle(layout: LinearLayout, @StringRes titleRes: Int) {
        val subtitle = LayoutInflater.from(requireContext())
            .inflate(
                R.layout.com_weldedor_list_item_cmp_list_subtitle,
                layout,
                false
            ) as TextView
        subtitle.text = getString(titleRes)
        layout.addView(subtitle)
    }

    private fun addVendor(
        layout: LinearLayout,
        consent: NetworkConsent,
        isRed: Boolean
    ) {
        // A new row is inflated for every vendor on every Success. Nothing is reused, because
        // removeAllViews has already emptied the list.
        val vendorRow =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.com_weldedor_list_item_cmp_vendor, layout, false)
        val name = vendorRow.findViewById<TextView>(R.id.name)
        name.text = consent.name
        name.setTextColor(
            ContextCompat.getColor(
                vendorRow.context,
                if (isRed) {
                    R.color.com_weldedor_color_x3m_red
                } else {
                    R.color.com_weldedor_color_on_background
                }
            )
        )
        // A null vendorId hides the id line entirely. Otherwise, an id such as 42 is passed as the
        // string "42" into the vendor id string resource.
        val vendorId: Int? = consent.vendorId
        val vendorIdView = vendorRow.findViewById<TextView>(R.id.vendorId)
        if (vendorId == null) {
            vendorIdView.visibility = View.GONE
        } else {
            vendorIdView.visibility = View.VISIBLE
            vendorIdView.text = layout.context.getString(
                R.string.com_weldedor_string_vendor_id,
                vendorId.toString()
            )
        }
        layout.addView(vendorRow)
    }

    private class CMPVendorsFragmentBinding private constructor(
        val networksConsentList: LinearLayout
    ) {

        companion object {

            /**
             * findViewById returns null when the id is absent, and passing that into the non-null
             * constructor parameter fails at runtime. The inflated layout must therefore contain
             * networks_consent_list as a LinearLayout.
             */
            fun bind(view: View): CMPVendorsFragmentBinding {
                return CMPVendorsFragmentBinding(
                    networksConsentList = view.findViewById(R.id.networks_consent_list)
                )
            }
        }
    }
}
