/*
 * Shows a debugging screen with the current privacy consent values, the CMP integration status and
 * per-network consent counts. onCreate reads the isLoomit argument and builds
 * PrivacySettingsViewModel from use cases wired through ServiceLocator. onViewCreated sets up the
 * action bar, creates a main-thread scope, binds the views and starts two collectors: one fills
 * the consent fields and the CMP section, and the other fills the vendor counts. The binding and
 * scope exist only from onViewCreated to onDestroyView, while the view model lives from onCreate
 * to onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsFragment
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.closeScreen
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.navigateTo
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.CmpAdapterStatus
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PrivacySettingsFragment : Fragment() {

    companion object {

        /**
         * Bundle key for the boolean flag; onCreate reads it back with a default of false.
         */
        const val EXTRA_IS_LOOMIT = "isLoomit"
        /**
         * Puts the flag into the arguments bundle rather than a field, so the fragment framework
         * restores it when it recreates the fragment.
         */
        fun newInstance(isLoomit: Boolean): PrivacySettingsFragment {
            return PrivacySettingsFragment().also {
                it.arguments = Bundle().apply { putBoolean(EXTRA_IS_LOOMIT, isLoomit) }
            }
        }
    }

    /**
     * Built in onCreate and cleared in onDestroy, so it outlives any single view and survives view
     * recreation on the back stack.
     */
    private var viewModel: PrivacySettingsViewModel? = null

    /**
     * Created anew for each view in onViewCreated and cancelled in onDestroyView, so neither
     * collector runs while no view exists.
     */
    private var scope: CoroutineScope? = null

    /**
     * Set by setupCopyButtons and nulled in onDestroyView. Every access uses a safe call, so an
     * update that arrives with no view does nothing.
     */
    private var binding: PrivacySettingsFragmentBinding? = null

    /**
     * Read in onCreate and passed to configureActionBar and to CMPVendorsFragment.newInstance.
     */
    private var isLoomit = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.com_weldedor_layout_activity_privacy_settings, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was constructed directly without going through
        // newInstance.
        isLoomit = requireArguments().getBoolean(EXTRA_IS_LOOMIT, false)
        // Both use cases receive the same debuggingSuiteRepository and consentStorage instances
        // from ServiceLocator.
        viewModel = PrivacySettingsViewModel(
            getConsent = GetConsent(
                ServiceLocator.debuggingSuiteRepository,
                ServiceLocator.consentDataSource,
                ServiceLocator.consentStorage
            ),
            getNetworksConsent = GetNetworksConsent(
                NetworksConsentService(
                    ServiceLocator.debuggingSuiteRepository,
                    ServiceLocator.x3mNetworkRepository,
                    ServiceLocator.networkRepository,
                    ServiceLocator.consentStorage
                )
            )
        )
        // Needed so that onOptionsItemSelected is called for the action bar's home item.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(R.string.com_weldedor_string_privacy_settings, isLoomit)

        // Uses the main dispatcher because both collectors write straight to views.
        scope = CoroutineScope(DispatcherProvider().main)

        // Must run before the launches below, because it creates the binding. Without it, every
        // update in the collectors would hit a null binding and be dropped.
        setupCopyButtons()

        scope?.launch {
            // Every emission rewrites all fields. A missing value is shown as "N/D", so an earlier
            // value never stays on screen.
            viewModel?.consent?.collect { consent ->
                binding?.consentInformationContainer?.visibility = View.VISIBLE
                // A null gdprApplies shows "N/D". Otherwise Boolean.toString gives "true" or
                // "false".
                binding?.gdprAppliesTextView?.text = consent.gdprApplies?.toString() ?: "N/D"
                val tcString = consent.tcString
                // A blank value counts as missing, so "  " shows "N/D". INVISIBLE hides the copy
                // button but keeps its layout space, which keeps the row aligned.
                if (tcString.isNullOrBlank().not()) {
                    binding?.buttonCopyTcString?.visibility = View.VISIBLE
                    binding?.tcStringTextView?.text = consent.tcString
                } else {
                    binding?.buttonCopyTcString?.visibility = View.INVISIBLE
                    binding?.tcStringTextView?.text = "N/D"
                }
                val acString = consent.acString
                // Same rule as the TC string: a null or blank AC string shows "N/D" and hides the
                // copy button.
                if (acString.isNullOrBlank().not()) {
                    binding?.buttonCopyAcString?.visibility = View.VISIBLE
                    binding?.acStringTextView?.text = consent.acString
                } else {
                    binding?.buttonCopyAcString?.visibility = View.INVISIBLE
                    binding?.acStringTextView?.text = "N/D"
                }
                binding?.usPrivacyTextView?.text = consent.usPrivacyString ?: "N/D"
                // The toggle is read again on each emission, so the GPP block follows its current
                // state. GONE removes the block from the layout entirely.
                val showGppData = XMediatorToggles.isConsentGppStringEnabled()
                if (showGppData) {
                    binding?.gppStringContainer?.visibility = View.VISIBLE
                    val gppString = consent.gppString
                    if (gppString.isNullOrBlank().not()) {
                        binding?.buttonCopyGppString?.visibility = View.VISIBLE
                        binding?.gppStringTextView?.text = consent.gppString
                    } else {
                        binding?.buttonCopyGppString?.visibility = View.INVISIBLE
                        binding?.gppStringTextView?.text = "N/D"
                    }
                    binding?.gppSectionIdTitle?.visibility = View.VISIBLE
                    binding?.gppSectionIdTextView?.visibility = View.VISIBLE
                    // A null gppSectionId shows "N/D". The section ID title and value appear only
                    // while the GPP block is enabled.
                    binding?.gppSectionIdTextView?.text = consent.gppSectionId ?: "N/D"
                } else {
                    binding?.gppStringContainer?.visibility = View.GONE
                    binding?.gppSectionIdTitle?.visibility = View.GONE
                    binding?.gppSectionIdTextView?.visibility = View.GONE
                }
                // This check is on null only. An empty tcString hides this flag even though the TC
                // field above shows "N/D".
                if (shouldShowUserConsentFlag(consent)) {
                    binding?.hasUserConsentFlagTitle?.visibility = View.VISIBLE
                    binding?.hasUserConsentFlag?.visibility = View.VISIBLE
                    binding?.hasUserConsentFlag?.text = consent.consentInformation.hasUserConsent?.toString() ?: "N/D"
                } else {
                    binding?.hasUserConsentFlagTitle?.visibility = View.GONE
                    binding?.hasUserConsentFlag?.visibility = View.GONE
                }

                // These two flags always show: null becomes "N/D", otherwise "true" or "false".
                binding?.usPrivacyFlag?.text = consent.consentInformation.doNotSell?.toString() ?: "N/D"
                binding?.childDirectedFlag?.text = consent.consentInformation.isChildDirected?.toString() ?: "N/D"

                updateCmpIntegrationSection(consent)

            }
        }

        scope?.launch {
            // NotAvailable changes nothing, so the vendor counts keep their layout defaults and
            // the vendors button gets no click listener.
            viewModel?.networksConsent?.collect { consent ->
                when (consent) {
                    NetworksConsent.NotAvailable -> {}
                    is NetworksConsent.Success -> {
                        // Each Success emission replaces the listener. Whether the button is
                        // visible is decided by updateCmpIntegrationSection from the consent
                        // stream, not here.
                        binding?.vendorsListButton?.setOnClickListener {
                            navigateTo(CMPVendorsFragment.newInstance(isLoomit))
                        }
                        // For example, three unavailable networks put 3 into the count string and
                        // show it. An empty list hides the row.
                        if (consent.unavailableNetworks.isNotEmpty()) {
                            binding?.unsupportedVendors?.text =
                                getString(R.string.com_weldedor_string_count_unsupported_vendors, consent.unavailableNetworks.size)
                            binding?.unsupportedVendors?.visibility = View.VISIBLE
                        } else {
                            binding?.unsupportedVendors?.visibility = View.GONE
                        }
                        // The count adds the two lists. For example, 2 AC and 3 TCF entries show
                        // 5, and a network that appears in both lists is counted once for each.
                        if (consent.acNotGrantedNetworks.size + consent.tcfNotGrantedNetworks.size != 0) {
                            binding?.notGrantedVendors?.text = getString(R.string.com_weldedor_string_count_not_granted_vendors, consent.acNotGrantedNetworks.size + consent.tcfNotGrantedNetworks.size)
                            binding?.notGrantedVendors?.visibility = View.VISIBLE
                        } else {
                            binding?.notGrantedVendors?.visibility = View.GONE
                        }
                    }
                }
            }
        }

    }

    /**
     * Show has user consent flag when TCF is null
     */
    private fun shouldShowUserConsentFlag(consent: Consent): Boolean {
        return consent.tcString == null
    }

    private fun setupCopyButtons() {
        // Binds by ID lookups on the inflated view. requireView is valid here because this runs
        // from onViewCreated.
        binding = PrivacySettingsFragmentBinding.bind(requireView())
        binding?.buttonCopyTcString?.setOnClickListener { copyTcStringToClipboard(it) }
        binding?.buttonCopyAcString?.setOnClickListener { copyAcStringToClipboard(it) }
        binding?.buttonCopyGppString?.setOnClickListener { copyGppStringToClipboard(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) item closes the screen and consumes the event. Other items go to the
        // default handling.
        if (item.itemId == android.R.id.home) {
            closeScreen()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Runs in onDestroy rather than onDestroyView, because the view model belongs to the
        // fragment instance, not to its view.
        viewModel?.onCleared()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cancelling stops both collectors before the binding is dropped, so no collector writes
        // to views that are gone.
        scope?.cancel()
        scope = null
        binding = null
        super.onDestroyView()
    }

    private fun copyTcStringToClipboard(v: View) {
        // Copies the text shown on screen rather than reading consent again. The button is hidden
        // whenever this text is "N/D".
        val value = binding?.tcStringTextView?.text.toString()
        val message = getString(R.string.com_weldedor_string_iab_tcstring_copied)
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first argument is the clip's user-visible label. The copied value is the second.
        val clip = ClipData.newPlainText("IABTCF_TCString", value)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun copyAcStringToClipboard(v: View) {
        // Same flow as the TC copy, using the AC text view, its label and its toast message.
        val value = binding?.acStringTextView?.text.toString()
        val message = getString(R.string.com_weldedor_string_iab_addtl_copied)
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("IABTCF_AddtlConsent", value)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun copyGppStringToClipboard(v: View) {
        // Same flow as the TC copy, using the GPP text view, its label and its toast message.
        val value = binding?.gppStringTextView?.text.toString()
        val message = getString(R.string.com_weldedor_string_iab_gpp_string_copied)
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("IABGPP_HDR_GppString", value)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Called on every consent emission. It sets the automation status text, the adapter row and
     * the vendors button visibility from consentInformation and cmpAutomationResult.
     */
    private fun updateCmpIntegrationSection(consent: Consent) {
        val info = consent.consentInformation
        val automationEnabled = info.isCMPAutomationEnabled

        // CMP Automation status
        binding?.cmpAutomationValue?.text = if (automationEnabled) {
            getString(R.string.com_weldedor_string_cmp_automation_enabled)
        } else {
            getString(R.string.com_weldedor_string_cmp_automation_disabled)
        }

        // CMP Adapter info
        if (automationEnabled) {
            // The adapter row appears only while automation is enabled. When automation is
            // disabled, the whole row is hidden, so the provider and version views keep their last
            // values unseen.
            binding?.cmpAdapterRow?.isVisible = true
            val adapterResult = consent.cmpAutomationResult

            // The provider and version show only if all three hold: a result exists, its status is
            // not MISSING, and a provider is set. A result with a provider but MISSING status
            // falls to the error branch.
            if (adapterResult != null && adapterResult.status != CmpAdapterStatus.MISSING && adapterResult.provider != null) {
                // Adapter found — show provider and version
                binding?.cmpAdapterProvider?.text = adapterResult.provider
                // The color is reset on each update because the missing branch may have turned the
                // text red on an earlier emission.
                binding?.cmpAdapterProvider?.setTextColor(
                    requireContext().getColor(R.color.com_weldedor_color_on_background)
                )
                // A null version gives empty text, while the view stays visible.
                binding?.cmpAdapterVersion?.text = adapterResult.version
                binding?.cmpAdapterVersion?.isVisible = true
            } else {
                // Adapter missing — show error
                binding?.cmpAdapterProvider?.text = getString(R.string.com_weldedor_string_cmp_adapter_missing)
                binding?.cmpAdapterProvider?.setTextColor(
                    requireContext().getColor(R.color.com_weldedor_color_x3m_red)
                )
                binding?.cmpAdapterVersion?.isVisible = false
            }
        } else {
            binding?.cmpAdapterRow?.isVisible = false
        }

        // "Vendors List" button — shown only if a TC or AC string exists,
        // regardless of whether CMP automation is enabled.
        val hasAnyConsentData = !consent.tcString.isNullOrEmpty() || !consent.acString.isNullOrEmpty()
        // This check uses isNullOrEmpty, so a whitespace-only string counts as consent data here
        // even though the fields above show it as "N/D".
        binding?.vendorsListButton?.isVisible = hasAnyConsentData
    }

    /**
     * A hand-written holder of views looked up by ID. The private constructor means instances come
     * only from bind.
     */
    class PrivacySettingsFragmentBinding private constructor(
        val buttonCopyTcString: View,
        val buttonCopyAcString: View,
        val buttonCopyGppString: View,
        val tcStringTextView: TextView,
        val acStringTextView: TextView,
        val gppStringContainer: View,
        val gppStringTextView: TextView,
        val gppSectionIdTitle: TextView,
        val gppSectionIdTextView: TextView,
        val consentInformationContainer: View,
        val gdprAppliesTextView: TextView,
        val usPrivacyTextView: TextView,
        val hasUserConsentFlagTitle: TextView,
        val hasUserConsentFlag: TextView,
        val usPrivacyFlag: TextView,
        val childDirectedFlag: TextView,
        val cmpIntegrationTitle: View,
        val cmpAutomationRow: View,
        val cmpAutomationValue: TextView,
        val cmpAdapterRow: View,
        val cmpAdapterProvider: TextView,
        val cmpAdapterVersion: TextView,
        val vendorsListButton: View,
        val unsupportedVendors: TextView,
        val notGrantedVendors: TextView
    ) {

        companion object {
            /**
             * Looks up each view once in the given root. The view must be inflated from the
             * privacy settings layout that defines these IDs.
             */
            fun bind(view: View): PrivacySettingsFragmentBinding {
                return PrivacySettingsFragmentBinding(
                    buttonCopyTcString = view.findViewById(R.id.button_copy_tcstring),
                    buttonCopyAcString = view.findViewById(R.id.button_copy_ac_string),
                    buttonCopyGppString = view.findViewById(R.id.button_copy_gpp_string),
                    tcStringTextView = view.findViewById(R.id.x3m_tcstring),
                    acStringTextView = view.findViewById(R.id.x3m_additional_consent),
                    gppStringContainer = view.findViewById(R.id.x3m_gpp_string_container),
                    gppStringTextView = view.findViewById(R.id.x3m_gpp_string),
                    gppSectionIdTitle = view.findViewById(R.id.x3m_title_gpp_section_id),
                    gppSectionIdTextView = view.findViewById(R.id.x3m_gpp_section_id),
                    consentInformationContainer = view.findViewById(R.id.x3m_consent_information_container),
                    gdprAppliesTextView = view.findViewById(R.id.x3m_gdpr_applies),
                    usPrivacyTextView = view.findViewById(R.id.x3m_us_privacy),
                    hasUserConsentFlagTitle = view.findViewById(R.id.x3m_title_has_user_consent_id),
                    hasUserConsentFlag = view.findViewById(R.id.x3m_has_user_consent_flag),
                    usPrivacyFlag = view.findViewById(R.id.x3m_us_privacy_flag),
                    childDirectedFlag = view.findViewById(R.id.x3m_child_directed_flag),
                    cmpIntegrationTitle = view.findViewById(R.id.cmpIntegrationTitle),
                    cmpAutomationRow = view.findViewById(R.id.cmpAutomationRow),
                    cmpAutomationValue = view.findViewById(R.id.cmpAutomationValue),
                    cmpAdapterRow = view.findViewById(R.id.cmpAdapterRow),
                    cmpAdapterProvider = view.findViewById(R.id.cmpAdapterProvider),
                    cmpAdapterVersion = view.findViewById(R.id.cmpAdapterVersion),
                    vendorsListButton = view.findViewById(R.id.vendorsListButton),
                    unsupportedVendors = view.findViewById(R.id.unsupportedVendors),
                    notGrantedVendors = view.findViewById(R.id.notGrantedVendors)
                )
            }
        }
    }
}
