/*
 * Shows an integration report as a row of tabs, one per mediation, with a network list, version
 * labels and a debugger button for the selected tab. onCreate picks the view model, and
 * onViewCreated binds the views and starts a main-thread scope that collects two flows: status
 * toggles the loading, content and error views, and the mediation list rebuilds the tabs. Building
 * the tabs clicks the first one, and onTabSelected then fills the list and labels and calls
 * updateFabState. View fields and the scope exist only between onViewCreated and onDestroyView, so
 * every access goes through safe calls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.adapter.IntegrationReportAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class IntegrationReportFragment : Fragment() {

    /**
     * Internal so the top-level tab handler can look mediations up by name; it lives from onCreate
     * until onDestroy.
     */
    internal var viewModel: LoomitIntegrationReportContract? = null
    /**
     * Created in onViewCreated and cancelled in onDestroyView, so flow collection stops when the
     * view is torn down.
     */
    private var scope: CoroutineScope? = null
    /**
     * Internal for the tab handler; it is rebuilt with each view and filled only when a tab is
     * selected.
     */
    internal var adapter: IntegrationReportAdapter? = null
    private var loadingSpinner: ProgressBar? = null
    private var mainContent: LinearLayout? = null
    private var fabDebugger: Button? = null
    private var errorView: TextView? = null
    /**
     * Internal for the tab handler, like missingAdapterView; both are null outside the view's
     * lifetime, so safe calls on them then do nothing.
     */
    internal var sdkInfoContainer: RelativeLayout? = null
    internal var missingAdapterView: TextView? = null

    companion object {
        /**
         * Takes no arguments, because the fragment reads its data from ServiceLocator and not from
         * a Bundle.
         */
        fun newInstance(): IntegrationReportFragment = IntegrationReportFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is built once per fragment in onCreate, so it outlives view recreation.
        // When ServiceLocator has not started, a not-initialized contract stands in.
        viewModel = if (ServiceLocator.isInitialized) {
            LoomitIntegrationReportViewModel(
                GetMediationsInfo(
                    ServiceLocator.mediationService,
                    ServiceLocator.networkRepository,
                ),
                GetInitializationStatus(
                    ServiceLocator.debuggingSuiteRepository,
                ),
            )
        } else {
            LoomitIntegrationReportNotInitialized()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.com_weldedor_layout_activity_integration_report_loomit,
            container,
            false,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(
            titleResourceId = R.string.com_weldedor_string_integration_report_label,
            isLoomit = true,
        )
        // A new scope for each view creation; the main dispatcher lets the collectors change views
        // directly.
        scope = CoroutineScope(DispatcherProvider().main)
        // Initialize views
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        adapter = IntegrationReportAdapter()
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        loadingSpinner = requireView().findViewById(R.id.loadingSpinner)
        mainContent = requireView().findViewById(R.id.mainContent)
        fabDebugger = requireView().findViewById(R.id.fabDebugger)
        errorView = requireView().findViewById(R.id.tvErrorInitialization)
        sdkInfoContainer = requireView().findViewById(R.id.sdkInfoContainer)
        missingAdapterView = requireView().findViewById(R.id.tvMissingAdapter)

        // Observe ViewModel flows
        scope?.launch {
            // If the view model or its flow is null, nothing is collected and this coroutine
            // finishes at once.
            viewModel?.initializationStatus?.collect { initializationStatus ->
                XMediatorLogger.debug(Category.debuggingSuite) { "loading initializationStatus" }
                applyInitializationStatus(initializationStatus)
            }
        }

        scope?.launch {
            // Each emission replaces every tab, since showMediators clears the row before adding
            // new ones.
            viewModel?.mediationInfo?.collect { mediationInfoList ->
                XMediatorLogger.debug(Category.debuggingSuite) { "loading viewmodel mediators" }
                showMediators(mediationInfoList)
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling before the fields are nulled stops the collectors from updating views that
        // are going away.
        scope?.cancel()
        scope = null
        adapter = null
        loadingSpinner = null
        mainContent = null
        fabDebugger = null
        errorView = null
        sdkInfoContainer = null
        missingAdapterView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cleanup is tied to the fragment and not to its view, so the view model survives view
        // recreation and is cleared once here.
        viewModel?.onCleared()
        super.onDestroy()
    }

    /**
     * Rebuilds the tab row from the list and selects the first tab; an empty list ends in the
     * error state.
     */
    private fun showMediators(mediators: List<MediationInfoUI>) {
        val tabLayout = requireView().findViewById<LinearLayout>(R.id.tabContainer)
        // Removes the tabs from the previous emission so repeated emissions do not pile up
        // duplicates.
        tabLayout.removeAllViews()

        tabLayout.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.tab_background_color,
            ),
        )
        // ColorStateList uses the first matching state, so selected tabs get the selected tint and
        // all others get the unselected tint.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_selected),
        )
        val colors = intArrayOf(
            ContextCompat.getColor(requireContext(), R.color.tab_selected_tint),
            ContextCompat.getColor(requireContext(), R.color.tab_unselected_tint),
        )
        val colorStateList = ColorStateList(states, colors)

        mediators.forEachIndexed { index, ui ->
            val tab = Button(requireContext())
            tab.text = ui.name
            // Zero width with weight 1 divides the row equally; with three mediations, each tab
            // gets one third of the width.
            tab.layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f,
            )
            tab.background = ContextCompat.getDrawable(tab.context, R.drawable.com_weldedor_tab_selector)
            tab.setTextColor(colorStateList)

            tab.textSize = 12f
            tab.isAllCaps = false
            tab.gravity = Gravity.CENTER
            tab.setPadding(0, 0, 0, 0)
            tab.stateListAnimator = null
            tab.elevation = 0f

            // The icon is optional; a mediation without one gets a text-only tab.
            val tabDrawable = ui.icon?.let { ContextCompat.getDrawable(tab.context, it.drawableResId) }
            val iconSize = tab.resources.getDimensionPixelSize(R.dimen.tab_icon_size)
            val iconTopMargin = tab.resources.getDimensionPixelSize(R.dimen.tab_icon_top_margin)

            // mutate gives this tab its own drawable state, so bounds and state changes do not
            // reach other users of the same resource.
            val wrappedDrawable = tabDrawable?.let {
                DrawableCompat.wrap(it).mutate().apply {
                    // setCompoundDrawables uses these bounds as given; with a size of 24 and a
                    // margin of 4 they become (0, 4, 24, 28), which shifts the icon down by the
                    // margin.
                    setBounds(0, iconTopMargin, iconSize, iconSize + iconTopMargin)
                }
            }

            tab.setCompoundDrawables(
                /* left = */
                null,
                /* top = */
                wrappedDrawable,
                /* right = */
                null,
                /* bottom = */
                null,
            )

            tab.compoundDrawablePadding = tab.resources.getDimensionPixelSize(R.dimen.tab_icon_padding)

            // Marks the first tab at creation, though the click below resets selection through
            // onTabSelected anyway.
            tab.isSelected = index == 0
            tab.setOnClickListener {
                onTabSelected(
                    layout = tabLayout,
                    button = tab,
                    fragment = this,
                    ui = ui,
                    view = it,
                )
            }
            tabLayout.addView(tab)
        }
        // performClick runs the same handler as a user tap, so the list, labels and button match
        // the first mediation.
        if (tabLayout.childCount > 0) {
            tabLayout.getChildAt(0).performClick()
        } else {
            showErrorState()
        }
    }

    /**
     * Updates the debugger button for one mediation: disabled when its adapter is missing, given
     * the mediation's icon, and shown only when a debugger exists.
     */
    internal fun updateFabState(mediation: MediationInfoUI) {
        fabDebugger?.isEnabled = !mediation.missingAdapter
        fabDebugger?.isAllCaps = false
        fabDebugger?.setTextColor(ContextCompat.getColor(requireContext(), R.color.fab_text_color_new))

        val fabDrawable = mediation.icon?.let { ContextCompat.getDrawable(requireContext(), it.drawableResId) }
        val iconSize = resources.getDimensionPixelSize(R.dimen.fab_drawable_icon_size)

        val wrappedFabDrawable = fabDrawable?.let {
            DrawableCompat.wrap(it).mutate().apply {
                // The icon's bounds start at the origin, so it sits to the left of the text at the
                // fab_drawable_icon_size dimension.
                setBounds(0, 0, iconSize, iconSize)
            }
        }

        fabDebugger?.setCompoundDrawables(
            /* left = */
            wrappedFabDrawable,
            /* top = */
            null,
            /* right = */
            null,
            /* bottom = */
            null,
        )

        fabDebugger?.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.fab_drawable_padding)

        // When the button is hidden, any listener from an earlier mediation stays attached but
        // cannot be clicked.
        if (mediation.debugger == null) {
            fabDebugger?.visibility = View.GONE
        } else {
            fabDebugger?.visibility = View.VISIBLE
            fabDebugger?.setOnClickListener {
                onFabClicked(
                    ui = mediation,
                    fragment = this,
                    view = it,
                )
            }
        }
    }

    /**
     * Maps the status to the visibility of the spinner, the content and the error text.
     */
    private fun applyInitializationStatus(initializationStatus: InitializationStatus) {
        XMediatorLogger.debug(Category.debuggingSuite) { "loading initializationStatus: $initializationStatus" }
        when (initializationStatus) {
            InitializationStatus.Succeeded -> {
                mainContent?.visibility = View.VISIBLE
                // The button's visibility is left to updateFabState, which knows whether the
                // selected mediation has a debugger.
                loadingSpinner?.visibility = View.GONE
                errorView?.visibility = View.GONE
            }
            InitializationStatus.Failed -> {
                showErrorState()
            }
            else -> {
                loadingSpinner?.visibility = View.VISIBLE
                mainContent?.visibility = View.GONE
                fabDebugger?.visibility = View.GONE
                errorView?.visibility = View.GONE
            }
        }
    }

    /**
     * Shared by the Failed status, an empty mediation list and a failed lookup by name; it hides
     * the debugger button as well.
     */
    internal fun showErrorState() {
        loadingSpinner?.visibility = View.GONE
        mainContent?.visibility = View.GONE
        fabDebugger?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }
}

/**
 * Handles a tab click: it clears every tab, selects the clicked one, then reloads that mediation's
 * data from the view model.
 */
private fun onTabSelected(
    layout: LinearLayout,
    button: Button,
    fragment: IntegrationReportFragment,
    ui: MediationInfoUI,
    view: View,
) {
    // Clearing all children first leaves exactly one tab selected after each click.
    for (i in 0 until layout.childCount) {
        layout.getChildAt(i).isSelected = false
    }
    button.isSelected = true
    // Looks the mediation up by name, so the result reflects the view model's current data and not
    // the list that built the tab.
    val selectedMediation: MediationInfoUI? = fragment.viewModel?.getMediationInfo(ui.name)
    if (selectedMediation == null) {
        fragment.showErrorState()
        return
    }
    // The network list updates even when the adapter is missing; only the SDK info area is swapped
    // out.
    fragment.adapter?.updateData(selectedMediation.networks)

    fragment.sdkInfoContainer?.visibility = View.VISIBLE
    // A missing adapter replaces the SDK info area with a message naming the mediation.
    if (selectedMediation.missingAdapter) {
        fragment.sdkInfoContainer?.visibility = View.GONE
        fragment.missingAdapterView?.visibility = View.VISIBLE
        fragment.missingAdapterView?.text = "Missing ${selectedMediation.name} adapter"
    } else {
        fragment.sdkInfoContainer?.visibility = View.VISIBLE
        fragment.missingAdapterView?.visibility = View.GONE
        // Both version labels are looked up on each click; an absent or empty value hides its
        // label instead of showing blank text.
        val mediationSdkVersion = fragment.requireView().findViewById<TextView>(R.id.tvMediationSdkVersion)
        if (selectedMediation.sdkVersion.isNullOrEmpty().not()) {
            mediationSdkVersion.visibility = View.VISIBLE
            mediationSdkVersion.text = selectedMediation.sdkVersion
        } else {
            mediationSdkVersion.visibility = View.GONE
        }
        val mediationAdapterVersion = fragment.requireView().findViewById<TextView>(R.id.tvMediationAdapterVersion)
        // X3M mediations never show an adapter version, whatever value is present.
        if (selectedMediation.debugger == MediatorDebugger.X3M) {
            mediationAdapterVersion.visibility = View.GONE
        } else {
            if (selectedMediation.adapterVersion.isNullOrEmpty().not()) {
                mediationAdapterVersion.visibility = View.VISIBLE
                mediationAdapterVersion.text = selectedMediation.adapterVersion
            } else {
                mediationAdapterVersion.visibility = View.GONE
            }
        }
    }
    // Updated last, after the list and labels, for the same selected mediation.
    fragment.updateFabState(selectedMediation)
}

/**
 * Opens the debugging tool that matches the mediation's debugger type; X3M opens this library's
 * own DebuggingSuiteActivity.
 */
private fun onFabClicked(
    ui: MediationInfoUI,
    fragment: IntegrationReportFragment,
    view: View,
) {
    when (ui.debugger) {
        MediatorDebugger.MAX -> DeveloperSettingsHelper.openMaxMediationDebugger(fragment.requireActivity())
        MediatorDebugger.X3M -> DebuggingSuiteActivity.launch(fragment.requireActivity())
        MediatorDebugger.LEVELPLAY -> DeveloperSettingsHelper.openLevelPlayTestSuite(fragment.requireActivity())
        MediatorDebugger.ADMOB -> DeveloperSettingsHelper.openGoogleAdInspector(fragment.requireActivity())
        MediatorDebugger.FAIRBID -> DeveloperSettingsHelper.openFairbidTestSuite(fragment.requireActivity())
        // The listener is only attached after updateFabState checks that the debugger is non-null,
        // so this branch is not reached through that path.
        null -> throw NoWhenBranchMatchedException()
    }
}
