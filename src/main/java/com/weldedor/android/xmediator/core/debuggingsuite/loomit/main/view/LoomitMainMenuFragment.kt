/*
 * Shows the debugging suite's main menu: an app-info header, a health-check summary, a forced A/B
 * test banner and buttons that open sub-screens. In onCreate, each of three contracts is a view
 * model when ServiceLocator is initialized and a NotInitialized variant otherwise. onViewCreated
 * caches the banner views and starts Main-dispatcher coroutines that collect the contracts' flows
 * and redraw the matching section. The banner is drawn by showForcedABTestGroup from three inputs:
 * the latest forcedAbTestUi, the current RestartBannerStateStore state and the loading flag.
 * forcedGroupVisibility remembers its last decision so the loading indicator can restore it. The
 * scope and view references are dropped in onDestroyView, and the contracts are cleared later in
 * onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerFragment
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckContract
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckFragment
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestDialogHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestFragment
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.view.AdQualityFragment
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.AdSimulationConfigFragment
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.UserInfoFragment
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view.IntegrationReportFragment
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsFragment
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.navigateTo
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Hosts the menu through the platform Fragment lifecycle, so the view can be destroyed and
 * recreated while the contracts created in onCreate stay alive.
 */
class LoomitMainMenuFragment : Fragment() {

    /**
     * The three contracts are built once per fragment instance in onCreate, outlive view
     * recreation and are cleared only in onDestroy.
     */
    private var mainMenuContract: LoomitMainMenuContract? = null
    private var appInfoContract: AppInfoContract? = null
    private var healthCheckContract: HealthCheckContract? = null
    /**
     * Created in onViewCreated and cancelled in onDestroyView, so no collector keeps running
     * against a view that no longer exists.
     */
    private var coroutineScope: CoroutineScope? = null
    /**
     * Latest forced test emitted by mainMenuContract. Null means no group is forced, which lets
     * the AFTER_RESET banner or the hidden state take over.
     */
    private var forcedAbTestUi: ForcedABTestUI? = null
    /**
     * These cached banner views are null whenever no view exists. showForcedABTestGroup returns
     * early if any of them is null.
     */
    private var containerSelectedPartner: View? = null
    private var forcedMessageText: TextView? = null
    private var forcedGroupText: TextView? = null
    private var resetButton: Button? = null
    private var mediatorIconsContainer: LinearLayout? = null
    /**
     * Last banner visibility chosen by showForcedABTestGroup or bindForcedGroup. It starts at
     * GONE, so if loading ends before any decision is made, the banner stays hidden.
     */
    private var forcedGroupVisibility: Int = View.GONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same isInitialized check is repeated for each contract. Each one is chosen on its
        // own, but the result is always consistent within one call.
        mainMenuContract = if (ServiceLocator.isInitialized) {
            LoomitMainMenuViewModel(
                GetABTestWithForcedGroupsAction(ServiceLocator.abTestService),
                ResetABTestGroup(ServiceLocator.abTestService),
            )
        } else {
            LoomitMainMenuNotInitialized()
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

        healthCheckContract = if (ServiceLocator.isInitialized) {
            HealthCheckViewModel(
                ServiceLocator.healthCheckService,
                ServiceLocator.healthCheckRepository,
            )
        } else {
            HealthCheckNotInitialized()
        }

        // Without this opt-in, onCreateOptionsMenu is never called and the close action does not
        // appear.
        setHasOptionsMenu(true)
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.com_weldedor_layout_activity_debugging_suite_loomit, container, false)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.com_weldedor_menu_close, menu)
    }

    /**
     * The close item finishes the whole hosting activity rather than popping this fragment. Any
     * other item falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == R.id.action_close) {
        requireActivity().finish()
        true
    } else {
        super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(R.string.com_weldedor_string_title_debugging_suite, true, true)
        // setupViews runs before any collector is launched, so the cached banner views already
        // exist by the time the first emission reaches showForcedABTestGroup.
        coroutineScope = CoroutineScope(Dispatchers.Main)
        setupViews()

        coroutineScope?.launch {
            appInfoContract?.appInfoUI?.collect { appInfo ->
                appInfo.showAppInfo()
            }
        }

        coroutineScope?.launch {
            // Each emission opens the system share sheet with the app info serialized to JSON. The
            // emission comes from onShareClicked, which the share button calls.
            appInfoContract?.shareAppInfo?.collect { appInfo ->
                requireActivity().share("App Info", appInfo.toJsonString())
            }
        }

        coroutineScope?.launch {
            // The forced test is stored in the field first, because showForcedABTestGroup reads
            // the field rather than taking a parameter.
            mainMenuContract?.forcedAbTest?.collect { forcedAbTest ->
                forcedAbTestUi = forcedAbTest
                showForcedABTestGroup()
            }
        }

        // Observe banner state changes to swap between force and reset banners
        coroutineScope?.launch {
            // The emitted value is ignored. showForcedABTestGroup reads
            // RestartBannerStateStore.state.value itself.
            RestartBannerStateStore.state.collect {
                showForcedABTestGroup()
            }
        }

        coroutineScope?.launch {
            // While loading, the banner container is hidden. When loading ends, the banner is
            // recomputed from the current forced test and restart state.
            mainMenuContract?.isLoading?.collect { isLoading ->
                showLoadingIndicator(isLoading)
                if (!isLoading) {
                    showForcedABTestGroup()
                }
            }
        }

        coroutineScope?.launch {
            // The health-check title and section are shown or hidden together from a single flag.
            healthCheckContract?.isHealthCheckEnabled?.collect { enabled ->
                requireView().findViewById<View>(R.id.healthCheckTitle)
                    .setVisibility(if (enabled) View.VISIBLE else View.GONE)
                requireView().findViewById<View>(R.id.healthCheckSection)
                    .setVisibility(if (enabled) View.VISIBLE else View.GONE)
            }
        }

        coroutineScope?.launch {
            // Each summary redraws the health-check section over the zero-count summary drawn in
            // setupViews.
            healthCheckContract?.healthCheckSummary?.collect { summary ->
                summary.showHealthCheckSummary()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including returning from a sub-screen, not only on the first
        // display.
        mainMenuContract?.onResume()
    }

    override fun onDestroyView() {
        // The scope is cancelled before the views are released, so no collector can run after
        // these fields become null.
        coroutineScope?.cancel()
        coroutineScope = null
        containerSelectedPartner = null
        forcedMessageText = null
        forcedGroupText = null
        resetButton = null
        mediatorIconsContainer = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Contracts are cleared here rather than in onDestroyView because they belong to the
        // fragment, not to its view.
        mainMenuContract?.onCleared()
        appInfoContract?.onCleared()
        healthCheckContract?.onCleared()
        super.onDestroy()
    }

    private fun setupViews() {
        containerSelectedPartner = requireView().findViewById(R.id.containerSelectedPartner)
        val container = containerSelectedPartner
        // The message text is looked up inside the partner container. The other banner views are
        // looked up from the root view.
        forcedMessageText = container?.findViewById(R.id.ab_test_force_message)
        forcedGroupText = requireView().findViewById(R.id.forcedGroup)
        resetButton = requireView().findViewById(R.id.buttonResetABTest)
        mediatorIconsContainer = requireView().findViewById(R.id.mediatorIconsContainer)
        // Draws empty app info and a zero-count Success summary so the screen has content before
        // the flows emit. With Success(0, 0, 0), onlyLowPriority is false because the low count is
        // 0, so the labels stay visible and all three icons are dimmed to 0.35 alpha.
        AppInfoUI.noData().showAppInfo()
        HealthCheckSummaryUi.Success(0, 0, 0).showHealthCheckSummary()
        requireView().findViewById<View>(R.id.buttonShareAppInfo)
            .setOnClickListener { shareAppInfo() }
        requireView().findViewById<View>(R.id.healthCheckSection).setOnClickListener { openHealthCheck() }
        requireView().findViewById<View>(R.id.buttonAppInfo).setOnClickListener { openUserInfo() }
        requireView().findViewById<View>(R.id.buttonIntegrationReport)
            .setOnClickListener { openIntegrationReport() }
        requireView().findViewById<View>(R.id.buttonABTesting).setOnClickListener { openAbTesting() }
        // The event viewer button is made visible only when the toggle is on. Otherwise its
        // visibility is whatever the layout declares.
        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            with(requireView().findViewById<View>(R.id.buttonEventViewer)) {
                visibility = View.VISIBLE
                setOnClickListener { openEventViewer() }
            }
        }
        // Privacy settings, ad quality and ad simulation are always made visible, with no toggle
        // check.
        with(requireView().findViewById<View>(R.id.buttonPrivacySettings)) {
            visibility = View.VISIBLE
            setOnClickListener { openPrivacySettings() }
        }
        with(requireView().findViewById<View>(R.id.buttonAdQuality)) {
            visibility = View.VISIBLE
            setOnClickListener { openAdQuality() }
        }
        with(requireView().findViewById<View>(R.id.buttonAdSimulationConfig)) {
            visibility = View.VISIBLE
            setOnClickListener { openAdSimulationConfig() }
        }
        setupDeveloperSettings()
    }

    private fun setupDeveloperSettings() {
        // With the toggle off, the developer settings text keeps its layout visibility and has no
        // click listener.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        val developerSettingsText = requireView().findViewById<TextView>(R.id.developerSettingsText)
        developerSettingsText.visibility = View.VISIBLE

        // Only a custom country code changes the label and paints it in the accent color.
        // Otherwise the layout's text and color stay.
        if (DeveloperSettingsHelper.customCountryCode != null) {
            developerSettingsText.text = getString(
                R.string.developer_settings_label_country,
                DeveloperSettingsHelper.customCountryCode,
            )
            developerSettingsText.setTextColor(resources.getColor(R.color.com_weldedor_color_accent))
        }

        developerSettingsText.setOnClickListener { openDeveloperSettings() }
    }

    private fun shareAppInfo() {
        appInfoContract?.onShareClicked()
    }

    /**
     * The progress bar and the banner are never both visible. Loading hides the banner, and
     * finishing restores forcedGroupVisibility rather than forcing it visible.
     */
    private fun showLoadingIndicator(isLoading: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBarLoading).visibility =
            if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            containerSelectedPartner?.visibility = View.GONE
        } else {
            // Restore the banner visibility last decided by showForcedABTestGroup
            containerSelectedPartner?.visibility = forcedGroupVisibility
        }
    }

    /**
     * The app name and icon come from the package manager for the host app's own package, not from
     * AppInfoUI. The labelled fields come from the receiver's properties.
     */
    private fun AppInfoUI.showAppInfo() {
        val context = requireActivity()
        val info = context.packageManager.getApplicationInfo(context.packageName, 0)
        val appName = context.packageManager.getApplicationLabel(info).toString()

        requireView().findViewById<ImageView>(R.id.imageAppIcon)
            .setImageDrawable(context.packageManager.getApplicationIcon(info))
        requireView().findViewById<TextView>(R.id.textAppName).text = appName
        requireView().findViewById<TextView>(R.id.textAppKey).text =
            formatLabel(R.string.com_weldedor_string_app_key_label, appKey)
        requireView().findViewById<TextView>(R.id.textBundleId).text =
            formatLabel(R.string.com_weldedor_string_bundle_id_label, bundleId)
        requireView().findViewById<TextView>(R.id.textAppVersion).text =
            formatLabel(R.string.com_weldedor_string_app_version_label, appVersion)

        requireView().findViewById<TextView>(R.id.textSdkVersion).text =
            formatLabel(R.string.com_weldedor_string_sdk_version_text, sdkVersion)

        // The Unity row is hidden again when a later emission has no Unity package version, so a
        // stale value never stays on screen.
        if (unityPackageVersion != null) {
            val unityPackageVersionText = requireView().findViewById<TextView>(R.id.unityPackageVersion)
            unityPackageVersionText.visibility = View.VISIBLE
            unityPackageVersionText.text = formatLabel(
                R.string.com_weldedor_string_unity_package_version_label,
                unityPackageVersion,
            )
        } else {
            requireView().findViewById<TextView>(R.id.unityPackageVersion).visibility = View.GONE
        }
    }

    /**
     * Builds "label: value" with bold, 85%-size spans covering only the label and its separator.
     * For example, with a label resource "App Key" and the value "abc", the text is "App Key: abc"
     * and the spans cover indices 0 to 9.
     */
    private fun formatLabel(labelRes: Int, value: String): SpannableStringBuilder {
        val label = getString(labelRes) + ": "
        return SpannableStringBuilder().apply {
            append(label)
            setSpan(StyleSpan(Typeface.BOLD), 0, label.length, 0)
            setSpan(RelativeSizeSpan(0.85f), 0, label.length, 0)
            append(value)
        }
    }

    /**
     * Success shows the priority columns and InitFailed shows the failure container. Each branch
     * hides the other, so switching between states never leaves both visible.
     */
    private fun HealthCheckSummaryUi.showHealthCheckSummary() {
        when (this) {
            is HealthCheckSummaryUi.Success -> {
                requireView().findViewById<View>(R.id.healthCheckColumnsContainer)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<View>(R.id.healthCheckInitFailedContainer)
                    .setVisibility(View.GONE)
                // Counts (0, 0, 3) give true, which hides the labels and lays each row out
                // horizontally. Counts (1, 0, 3) or (0, 0, 0) give false, which keeps the stacked
                // layout with labels.
                val onlyLowPriority = highPriorityCount == 0 &&
                    midPriorityCount == 0 && lowPriorityCount > 0
                val labelVisibility = if (onlyLowPriority) View.GONE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.textHighPriorityLabel)
                    .setVisibility(labelVisibility)
                requireView().findViewById<TextView>(R.id.textMidPriorityLabel)
                    .setVisibility(labelVisibility)
                requireView().findViewById<TextView>(R.id.textLowPriorityLabel)
                    .setVisibility(labelVisibility)
                updatePriorityRow(
                    requireView().findViewById(R.id.textHighPriorityIcon),
                    requireView().findViewById(R.id.textHighPriorityCount),
                    onlyLowPriority,
                )
                updatePriorityRow(
                    requireView().findViewById(R.id.textMidPriorityIcon),
                    requireView().findViewById(R.id.textMidPriorityCount),
                    onlyLowPriority,
                )
                updatePriorityRow(
                    requireView().findViewById(R.id.textLowPriorityIcon),
                    requireView().findViewById(R.id.textLowPriorityCount),
                    onlyLowPriority,
                )
                // An icon is dimmed to 0.35 alpha when its count is zero and drawn at full opacity
                // otherwise.
                requireView().findViewById<ImageView>(R.id.textHighPriorityIcon)
                    .setAlpha(if (highPriorityCount == 0) 0.35f else 1.0f)
                // The count is passed twice: first to pick the plural form, then as the format
                // argument that is printed.
                requireView().findViewById<TextView>(R.id.textHighPriorityCount).text =
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                        highPriorityCount,
                        highPriorityCount,
                    )
                requireView().findViewById<ImageView>(R.id.textMidPriorityIcon)
                    .setAlpha(if (midPriorityCount == 0) 0.35f else 1.0f)
                requireView().findViewById<TextView>(R.id.textMidPriorityCount).text =
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                        midPriorityCount,
                        midPriorityCount,
                    )
                requireView().findViewById<ImageView>(R.id.textLowPriorityIcon)
                    .setAlpha(if (lowPriorityCount == 0) 0.35f else 1.0f)
                requireView().findViewById<TextView>(R.id.textLowPriorityCount).text =
                    resources.getQuantityString(
                        R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                        lowPriorityCount,
                        lowPriorityCount,
                    )
            }
            is HealthCheckSummaryUi.InitFailed -> {
                // On InitFailed, only container visibility changes. The counts and icons from an
                // earlier Success stay in the hidden views.
                requireView().findViewById<View>(R.id.healthCheckColumnsContainer)
                    .setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.healthCheckInitFailedContainer)
                    .setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * When only low-priority issues exist, lays out the icon and count side by side and centered.
     * Otherwise stacks the icon above the count.
     */
    private fun updatePriorityRow(icon: ImageView, countText: TextView, onlyLowPriority: Boolean) {
        // If the icon's parent is not a LinearLayout, nothing is changed at all.
        val row = icon.parent as? LinearLayout ?: return

        row.orientation = if (onlyLowPriority) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        row.gravity = if (onlyLowPriority) Gravity.CENTER else Gravity.CENTER_HORIZONTAL

        val iconSizeDp = if (onlyLowPriority) 20 else 28
        // dp is converted to px with the display density and truncated. At density 2.0, 20dp
        // becomes 40px and 28dp becomes 56px.
        val iconSizePx = (iconSizeDp * resources.displayMetrics.density).toInt()
        // The icon's params are mutated in place. The count's params are reassigned at the end,
        // and that assignment requests a new layout.
        icon.layoutParams.width = iconSizePx
        icon.layoutParams.height = iconSizePx

        // If the count's params are not LinearLayout params, the function returns with the row and
        // icon already updated but the margins untouched.
        val lp = countText.layoutParams as? LinearLayout.LayoutParams ?: return
        if (onlyLowPriority) {
            lp.topMargin = 0
            // In horizontal mode the count sits beside the icon with a start gap. At density 3.0,
            // 6dp becomes 18px. In vertical mode the gap moves to the top margin.
            lp.marginStart = (6f * resources.displayMetrics.density).toInt()
        } else {
            lp.topMargin = (2f * resources.displayMetrics.density).toInt()
            lp.marginStart = 0
        }
        countText.layoutParams = lp
    }

    private fun openHealthCheck() {
        // Each menu button opens a new instance of its screen through navigateTo.
        navigateTo(HealthCheckFragment.newInstance(true))
    }

    private fun openAdQuality() {
        navigateTo(AdQualityFragment.newInstance(true))
    }

    private fun openAdSimulationConfig() {
        navigateTo(AdSimulationConfigFragment.newInstance())
    }

    private fun openUserInfo() {
        navigateTo(UserInfoFragment.newInstance(true))
    }

    private fun openIntegrationReport() {
        navigateTo(IntegrationReportFragment.newInstance())
    }

    private fun openAbTesting() {
        navigateTo(ABTestFragment.newInstance())
    }

    private fun openEventViewer() {
        navigateTo(EventViewerFragment.newInstance(true))
    }

    private fun openPrivacySettings() {
        navigateTo(PrivacySettingsFragment.newInstance(true))
    }

    private fun openDeveloperSettings() {
        // Developer settings open through DeveloperSettingsScreen on the activity rather than
        // through navigateTo.
        DeveloperSettingsScreen.showIn(requireActivity(), true)
    }

    /**
     * Chooses one of three banner states. A forced test takes priority over everything else. With
     * no forced test, AFTER_RESET shows a restart-to-original notice. In every other case the
     * banner is hidden.
     */
    private fun showForcedABTestGroup() {
        val restartBannerState = RestartBannerStateStore.state.value
        val forcedAbTest = forcedAbTestUi
        // The cast requires the partner container to be a LinearLayout or null.
        val container = containerSelectedPartner as LinearLayout?
        val messageText = forcedMessageText
        val groupText = forcedGroupText
        val resetBtn = resetButton
        val iconsContainer = mediatorIconsContainer

        // Returns with no view changes until setupViews has cached every banner view, and again
        // after onDestroyView has released them.
        if (container == null || messageText == null || groupText == null || resetBtn == null || iconsContainer == null) {
            return
        }

        // A forced test is rendered even when the state is AFTER_RESET. bindForcedGroup then takes
        // its non-AFTER_FORCE_SET branch and shows the normal forced-group banner.
        if (forcedAbTest != null) {
            bindForcedGroup(
                container,
                messageText,
                groupText,
                resetBtn,
                iconsContainer,
                container,
                forcedAbTest,
                restartBannerState,
            )
        } else if (restartBannerState == RestartBannerState.AFTER_RESET) {
            // This restart notice has no group name, no icons and no button, because no forced
            // test is left to show or reset.
            container.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
            messageText.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_original)
            groupText.visibility = View.GONE
            iconsContainer.removeAllViews()
            resetBtn.visibility = View.GONE
            container.visibility = View.VISIBLE
            forcedGroupVisibility = View.VISIBLE
        } else {
            // The hidden decision is recorded too, so showLoadingIndicator keeps the banner hidden
            // when loading ends.
            container.visibility = View.GONE
            forcedGroupVisibility = View.GONE
        }
    }

    /**
     * Binds forced AB test group data to all views inside the container_selected_partner layout.
     * When restart banner state is [RestartBannerState.AFTER_FORCE_SET], the banner is swapped
     * to yellow, the message is updated to prompt restart, and the button text changes to "Undo".
     */
    private fun bindForcedGroup(
        container: LinearLayout,
        messageText: TextView,
        groupText: TextView,
        resetBtn: Button,
        iconsContainer: LinearLayout,
        containerView: View,
        forcedAbTest: ForcedABTestUI,
        restartBannerState: RestartBannerState,
    ) {
        // Locale.ROOT keeps uppercasing independent of the device locale. For example, a group "b"
        // becomes "B" everywhere.
        val groupName = forcedAbTest.group.uppercase(Locale.ROOT)
        if (restartBannerState == RestartBannerState.AFTER_FORCE_SET) {
            // Switch to the yellow banner with the restart message
            messageText.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_force)
            container.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
            // The undo label is formatted with the uppercased group name. The reset label used in
            // the other branch takes no argument.
            resetBtn.text = getString(R.string.com_weldedor_string_ab_testing_undo_force_group, groupName)
        } else {
            messageText.setText(R.string.com_weldedor_string_ab_testing_banner_forced_group)
            container.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner)
            resetBtn.setText(R.string.com_weldedor_string_ab_testing_reset_group)
        }
        // Shown again here, since the AFTER_RESET banner hides them.
        groupText.visibility = View.VISIBLE
        // Making the button visible matters because the AFTER_RESET branch of
        // showForcedABTestGroup hides it.
        resetBtn.visibility = View.VISIBLE

        // Set up the reset/undo button
        resetBtn.setOnClickListener { showResetABTestDialog(forcedAbTest) }

        // Forced group name
        groupText.text = groupName

        // Build mediator icons from forced AB test
        val mediatorIcons = forcedAbTest.mediators.map { it.drawableResId }
        // At density 2.0, portrait icons are 80px, landscape icons are 48px and the gap between
        // icons is 16px.
        val density = resources.displayMetrics.density

        // Use smaller icons in landscape mode
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val iconSizeDp = if (isLandscape) 24 else 40
        val iconSizePx = (iconSizeDp * density).toInt()
        val iconMarginPx = (8 * density).toInt()

        // Clear existing partner icons before rebinding
        iconsContainer.removeAllViews()

        // Only icons after the first get a start margin, so three mediators produce two gaps and
        // the first icon sits flush with the container's start.
        for ((index, iconResId) in mediatorIcons.withIndex()) {
            val icon = ImageView(requireContext())
            icon.setImageResource(iconResId)
            val iconParams = LinearLayout.LayoutParams(iconSizePx, iconSizePx)
            if (index > 0) {
                iconParams.marginStart = iconMarginPx
            }
            icon.layoutParams = iconParams
            iconsContainer.addView(icon)
        }
        // The only caller passes the same LinearLayout as both container and containerView. The
        // visibility set here is also recorded for showLoadingIndicator.
        containerView.visibility = View.VISIBLE
        forcedGroupVisibility = View.VISIBLE
    }

    /**
     * Resetting follows one of two paths. In AFTER_FORCE_SET, undo resets immediately without a
     * dialog. In any other state, a confirmation dialog is shown first and the reset runs only on
     * confirm.
     */
    private fun showResetABTestDialog(forcedAbTest: ForcedABTestUI) {
        // If in "after force" state, just clear the state and trigger actual reset
        if (RestartBannerStateStore.state.value == RestartBannerState.AFTER_FORCE_SET) {
            // Clearing the state makes the state collector redraw the banner right away, while the
            // forced test is still present.
            RestartBannerStateStore.clear()
            // The reset runs on the view's scope. It is skipped if the scope is null and cancelled
            // if the view is destroyed mid-call.
            coroutineScope?.launch {
                mainMenuContract?.resetABTest(forcedAbTest.abTestId)
            }
            return
        }
        // Dismissing the dialog without confirming leaves both the state and the forced group
        // unchanged.
        ABTestDialogHelper.showResetGroupDialog(
            requireContext(),
            { onResetConfirmed(forcedAbTest) },
        )
    }

    private fun onResetConfirmed(forcedAbTest: ForcedABTestUI) {
        // AFTER_RESET is set before the reset call. Once the forced test is no longer reported,
        // showForcedABTestGroup then shows the restart-to-original banner instead of hiding the
        // container.
        RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
        coroutineScope?.launch {
            mainMenuContract?.resetABTest(forcedAbTest.abTestId)
        }
    }
}
