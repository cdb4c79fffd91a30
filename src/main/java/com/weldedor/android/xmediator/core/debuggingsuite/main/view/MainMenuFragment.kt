/*
 * Builds the debugging suite's main menu: an app header, buttons that open the other suite
 * screens, app-info sharing and a dialog to stop an in-app test. onCreate picks working view
 * models, or placeholder contracts when ServiceLocator is not initialized. onCreateView wraps the
 * inflated layout in a FrameLayout kept in rootContainer, so that a developer-settings button can
 * be laid over it. onViewCreated creates a main-thread coroutine scope, wires the fixed listeners
 * in setupViews, and then collects the contracts' flows to update views. The view-bound state
 * (scope, root) is dropped in onDestroyView, while the contracts live until onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.AlertDialog
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerFragment
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingFragment
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.UserInfoFragment
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsFragment
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.navigateTo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsFragment
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportFragment
import com.weldedor.android.xmediator.core.internal.ServiceLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainMenuFragment : Fragment() {

    /**
     * Assigned once in onCreate and cleared in onDestroy, so the same contract serves every view
     * the fragment recreates between those calls.
     */
    private var menuContract: MainMenuContract? = null
    private var appInfoContract: AppInfoContract? = null
    /**
     * Recreated in each onViewCreated and cancelled in onDestroyView, so that collectors calling
     * requireView never run after the view is gone.
     */
    private var coroutineScope: CoroutineScope? = null
    /**
     * Read with !! in setupViews, so setupViews must only run between onCreateView and
     * onDestroyView.
     */
    private var rootContainer: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both contracts use the same check, so both are real view models or both are
        // not-initialized placeholders; the placeholders still answer the collectors and clicks
        // below.
        menuContract = if (ServiceLocator.isInitialized) {
            MainMenuViewModel(
                ServiceLocator.getSelectedNetworkAction,
                GetAvailableTools(ServiceLocator.testingToolsService),
                ClearSelectedNetwork(ServiceLocator.selectedNetworkRepository),
            )
        } else {
            MainMenuNotInitialized()
        }

        appInfoContract = if (ServiceLocator.isInitialized) {
            AppInfoViewModel(
                GetAppInfo(
                    ServiceLocator.context.applicationContext,
                    ServiceLocator.debuggingSuiteRepository,
                ),
            )
        } else {
            AppInfoNotInitialized()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = FrameLayout(requireContext())
        // Passing root with attachToRoot false only gives the XML a parent for its layout
        // attributes; the explicit MATCH_PARENT params given to addView make the inflated layout
        // fill the frame.
        inflater.inflate(R.layout.com_weldedor_layout_activity_debugging_suite, root, false)
            .also {
                root.addView(
                    it,
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
                )
            }

        rootContainer = root
        return root
    }

    /**
     * Contracts are cleared here rather than in onDestroyView because they were created in
     * onCreate and outlive view recreation.
     */
    override fun onDestroy() {
        menuContract?.onCleared()
        appInfoContract?.onCleared()
        super.onDestroy()
    }

    override fun onDestroyView() {
        coroutineScope?.cancel()
        coroutineScope = null
        rootContainer = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Re-run on every resume, so coming back from another suite screen hides the action bar
        // again and restores the status bar colour saved by DebuggingSuiteActivity; other host
        // activities skip the colour step through the safe cast.
        requireActivity().actionBar?.hide()
        (requireActivity() as? DebuggingSuiteActivity)?.let {
            it.window.statusBarColor = it.originalStatusBarColor
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The collectors are launched after setupViews, so their emissions overwrite the defaults
        // it sets, such as the noData header and the hidden testing views.
        coroutineScope = CoroutineScope(Dispatchers.Main)
        setupViews()


        coroutineScope?.launch {
            // Each emitted AppInfoUI rebinds the whole header.
            appInfoContract?.appInfoUI?.collect { bindAppInfo(it) }
        }

        coroutineScope?.launch {
            appInfoContract?.shareAppInfo?.collect {
                // Each emission is shared as a JSON string under the "App Info" label; emissions
                // come after onShareClicked from the share button.
                requireActivity().share("App Info", it.toJsonString())
            }
        }

        coroutineScope?.launch {
            // The toggle is checked again on every emission: with it off, the button and the
            // partner container are both GONE whatever the name; with it on and a non-null name
            // such as "NetworkA", the name text, container and network image are shown.
            menuContract?.selectedNetwork?.collect { networkName ->
                val isVisible = XMediatorToggles.liveTestingEnabled
                if (isVisible) {
                    requireView().findViewById<View>(R.id.buttonInAppTesting).visibility = (View.VISIBLE)
                } else {
                    requireView().findViewById<View>(R.id.buttonInAppTesting).visibility = (View.GONE)
                }
                if (networkName != null && XMediatorToggles.liveTestingEnabled) {
                    requireView().findViewById<TextView>(R.id.containerSelectedPartnerPartnerName)
                        .text = networkName
                    requireView().findViewById<View>(R.id.containerSelectedPartner).visibility = (View.VISIBLE)
                    requireView().findViewById<RemoteImageView>(R.id.networkImage).apply {
                        setNetworkImageUrlByName(networkName)
                    }
                } else {
                    requireView().findViewById<View>(R.id.containerSelectedPartner).visibility = (View.GONE)
                }
            }
        }

        coroutineScope?.launch {
            // The click listener is attached only when show is true; a later false only hides the
            // button and leaves the listener in place.
            menuContract?.showTestingTools?.collect { show ->
                requireView().findViewById<View>(R.id.buttonTestingTools).apply {
                    if (show) {
                        visibility = (View.VISIBLE)
                        setOnClickListener { navigateTo(
                            TestingToolsFragment.newInstance())
                        }
                    } else {
                        visibility = (View.GONE)
                    }
                }
            }
        }
    }

    private fun setupViews() {

        // Finishes the whole host activity rather than popping this fragment.
        requireView().findViewById<View>(R.id.iconToolbarClose).setOnClickListener { requireActivity().finish() }

        // Fills the header with placeholder values so it is not blank before appInfoUI first
        // emits.
        bindAppInfo(AppInfoUI.noData())

        requireView().findViewById<View>(R.id.buttonShareAppInfo).setOnClickListener {
            appInfoContract?.onShareClicked()
        }

        requireView().findViewById<View>(R.id.buttonAppInfo).setOnClickListener { navigateTo(
            UserInfoFragment.newInstance(false)) }

        requireView().findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener {
            navigateTo(IntegrationReportFragment.newInstance())
        }

        requireView().findViewById<View>(R.id.buttonInAppTesting).setOnClickListener {
            navigateTo(InAppNetworkTestingFragment.newInstance())
        }

        requireView().findViewById<View>(R.id.buttonFinishTest).setOnClickListener {
            showStopTestDialog()
        }

        // Hides the live-testing views at once when the toggle is off, before the selectedNetwork
        // collector repeats the same check.
        if (!XMediatorToggles.liveTestingEnabled) {
            requireView().findViewById<View>(R.id.buttonInAppTesting).visibility = (View.GONE)
            requireView().findViewById<View>(R.id.containerSelectedPartner).visibility = (View.GONE)
        }

        // With the toggle off, the event viewer button is left with whatever visibility the layout
        // gives it and has no listener.
        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            requireView().findViewById<View>(R.id.buttonEventViewer).apply {
                visibility = (View.VISIBLE)
                setOnClickListener { navigateTo(
                    EventViewerFragment.newInstance(false)) }
            }
        }

        requireView().findViewById<View>(R.id.buttonPrivacySettings).apply {
            visibility = (View.VISIBLE)
            setOnClickListener { navigateTo(
                PrivacySettingsFragment.newInstance(false)) }
        }

        // Throws if rootContainer is null, which is why setupViews is only called from
        // onViewCreated.
        addDeveloperSettingsButton(rootContainer!!)
    }

    /**
     * The positive button forwards to the menu contract; the negative button only dismisses the
     * dialog.
     */
    private fun showStopTestDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                menuContract?.onFinishTestClicked()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    /**
     * The name and icon come from the package manager for the host app's own package; only the
     * four labelled lines come from value, so the placeholder binding still shows the real name
     * and icon.
     */
    private fun bindAppInfo(value: AppInfoUI) {
        val packageManager = requireActivity().packageManager
        val packageName = requireActivity().packageName
        val appInfo = packageManager.getApplicationInfo(packageName, 0)
        val appName = packageManager.getApplicationLabel(appInfo).toString()
        val appIcon = packageManager.getApplicationIcon(appInfo)
        requireView().findViewById<ImageView>(R.id.imageAppIcon).setImageDrawable(appIcon)
        requireView().findViewById<TextView>(R.id.textAppName).text = appName
        requireView().findViewById<TextView>(R.id.textAppKey).text = buildLabel(R.string.com_weldedor_string_app_key_label, value.appKey)
        requireView().findViewById<TextView>(R.id.textBundleId).text = buildLabel(R.string.com_weldedor_string_bundle_id_label, value.bundleId)
        requireView().findViewById<TextView>(R.id.textAppVersion).text = buildLabel(R.string.com_weldedor_string_app_version_label, value.appVersion)
        requireView().findViewById<TextView>(R.id.textSdkVersion).text = buildLabel(R.string.com_weldedor_string_sdk_version_text, value.sdkVersion)
    }

    /**
     * For a label resource "App Key" and value "abc", the result is "App Key: abc": the 9
     * characters of "App Key: " are bold and 85% size, and the value after them has neither style.
     */
    private fun buildLabel(resId: Int, value: String): SpannableStringBuilder {
        val keyLabel = "${getString(resId)}: "
        val spannableStringBuilder = SpannableStringBuilder()

        spannableStringBuilder.append(keyLabel)
        // Both spans are set before the value is appended, and they end at keyLabel's length
        // (count() gives the same number), so they cover only the label.
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            keyLabel.length,
            0,
        )

        spannableStringBuilder.setSpan(
            RelativeSizeSpan(0.85f),
            0,
            keyLabel.count(),
            0,
        )
        spannableStringBuilder.append(value)
        return spannableStringBuilder
    }

    /**
     * Adds nothing unless the developer-settings toggle is on.
     */
    private fun addDeveloperSettingsButton(layout: FrameLayout) {
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) {
            return
        }

        val button = TextView(requireContext()).apply {
            text = "Developer settings"
            setTextColor(ContextCompat.getColor(requireContext(), R.color.com_weldedor_color_on_background))
            // Opens the developer settings screen over the current activity instead of navigating
            // inside the suite.
            setOnClickListener { DeveloperSettingsScreen.showIn(requireActivity(), false) }
        }

        // Converts 8dp to pixels with the system display metrics; at density 2.0 this gives 16px.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            Resources.getSystem().displayMetrics,
        ).toInt()
        // On API 35 and above the bottom padding is six times the others, for example 16px on
        // three sides and 96px at the bottom; below that all four are equal.
        val bottomMultiplier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            6
        } else {
            1
        }
        button.setPadding(padding, padding, padding, padding * bottomMultiplier)

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            // Being added after the inflated layout, the button is drawn on top of it, centred at
            // the bottom of the frame.
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        }

        layout.addView(button, layoutParams)
    }
}
