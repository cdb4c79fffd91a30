/*
 * Shows the ad quality debugging screen, choosing among an enabled, a disabled and a
 * not-initialized panel from a stream of UI states. onCreate builds an AdQualityViewModel when
 * ServiceLocator is initialized and an AdQualityNotInitialized otherwise. onViewCreated binds the
 * views, then collects adQualityUI on a main-dispatcher scope and renders each state.
 * onDestroyView cancels that scope and drops the view references, while onDestroy clears the view
 * model, so one view model serves every view the fragment creates. Clicks on the test mode button
 * go to the view model, and clicks on tool buttons run the tool's own action.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.view

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityTestModeUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.IntegrationTool
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.closeScreen
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class AdQualityFragment : Fragment() {

    /**
     * Read from the arguments in onCreate and passed to configureActionBar along with the title.
     */
    private var isLoomit: Boolean = false
    /**
     * Assigned only in onCreate and cleared in onDestroy, so it keeps its state when the view is
     * destroyed and rebuilt.
     */
    private var viewModel: AdQualityContract? = null
    /**
     * Lives from onViewCreated to onDestroyView; cancelling it ends the collection so no state is
     * rendered after the views are released.
     */
    private var scope: CoroutineScope? = null
    /**
     * These view references are valid only between onViewCreated and onDestroyView; the null
     * checks make writes outside that window do nothing.
     */
    private var enabledContainer: LinearLayout? = null
    private var disabledContainer: View? = null
    private var notInitializedContainer: View? = null
    private var nameText: TextView? = null
    private var sdkVersionText: TextView? = null
    private var adapterVersionText: TextView? = null
    private var integrationToolsContainer: LinearLayout? = null
    private var testModeStatusText: TextView? = null
    private var testModeActionButton: Button? = null
    private var testModeRestartNoticeText: TextView? = null
    private var integrationToolsMessageText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no bundle was set, so instances should come from newInstance;
        // a missing key reads as false.
        isLoomit = requireArguments().getBoolean(ARGUMENT_LOOMIT, false)
        // The choice is made once, so if ServiceLocator becomes initialized later this instance
        // keeps showing the not-initialized panel.
        viewModel = if (ServiceLocator.isInitialized) {
            AdQualityViewModel(
                AdQualityServiceProvider.getService(),
                ServiceLocator.adService,
                ServiceLocator.tracker,
            )
        } else {
            AdQualityNotInitialized()
        }
        // Without this the fragment does not receive the home item in onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.com_weldedor_layout_activity_ad_quality, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        activity.configureActionBar(R.string.com_weldedor_string_button_ad_quality, isLoomit)

        // A new scope is made for each view; the previous one was cancelled in onDestroyView.
        val scope = CoroutineScope(DispatcherProvider().main)
        this.scope = scope
        enabledContainer = requireView().findViewById(R.id.adQualityEnabledContainer)
        disabledContainer = requireView().findViewById(R.id.adQualityDisabledContainer)
        notInitializedContainer = requireView().findViewById(R.id.adQualityNotInitializedContainer)
        nameText = requireView().findViewById(R.id.adQualityName)
        sdkVersionText = requireView().findViewById(R.id.adQualitySdkVersion)
        adapterVersionText = requireView().findViewById(R.id.adQualityAdapterVersion)
        integrationToolsContainer = requireView().findViewById(R.id.integrationToolsContainer)
        testModeStatusText = requireView().findViewById(R.id.adQualityTestModeStatus)
        testModeActionButton = requireView().findViewById(R.id.adQualityTestModeAction)
        testModeRestartNoticeText = requireView().findViewById(R.id.adQualityTestModeRestartNotice)
        integrationToolsMessageText = requireView().findViewById(R.id.adQualityIntegrationToolsMessage)
        // collect suspends for as long as the flow runs, and the main dispatcher keeps all view
        // writes on the UI thread.
        scope.launch {
            viewModel?.adQualityUI?.collect { ui ->
                when (ui) {
                    is AdQualityUI.Enabled -> {
                        enabledContainer?.visibility = View.VISIBLE
                        disabledContainer?.visibility = View.GONE
                        notInitializedContainer?.visibility = View.GONE
                        nameText?.text = ui.name
                        sdkVersionText?.text = ui.sdkVersion
                        adapterVersionText?.text = ui.adapterVersion
                        renderTestMode(ui.testMode)
                        // The message view is hidden when integrationToolsMessage is null and
                        // shown with the text otherwise.
                        integrationToolsMessageText?.let { message ->
                            ui.integrationToolsMessage
                                ?.let {
                                    message.isVisible = true
                                    message.text = it
                                }
                                ?: run { message.isGone = true }
                        }
                        // The tool buttons are rebuilt from scratch on every Enabled emission.
                        renderIntegrationTools(ui.integrationTools)
                    }
                    is AdQualityUI.Disabled -> {
                        // Only visibility changes here, so the hidden enabled panel keeps the text
                        // from the last Enabled state.
                        enabledContainer?.visibility = View.GONE
                        disabledContainer?.visibility = View.VISIBLE
                        notInitializedContainer?.visibility = View.GONE
                    }
                    is AdQualityUI.NotInitialized -> {
                        enabledContainer?.visibility = View.GONE
                        disabledContainer?.visibility = View.GONE
                        notInitializedContainer?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling before nulling the views stops the collector, so it cannot write to views
        // that are being released.
        scope?.cancel()
        scope = null
        enabledContainer = null
        disabledContainer = null
        notInitializedContainer = null
        nameText = null
        sdkVersionText = null
        adapterVersionText = null
        integrationToolsContainer = null
        testModeStatusText = null
        testModeActionButton = null
        testModeRestartNoticeText = null
        integrationToolsMessageText = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cleared here rather than in onDestroyView because the view model lives as long as the
        // fragment.
        viewModel?.onCleared()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The action bar's home arrow closes the screen and the event counts as handled.
                closeScreen()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun renderTestMode(ui: AdQualityTestModeUI) {
        testModeStatusText?.text = ui.status
        // A non-null actionTitle shows the button with that title; null hides it. Each render
        // replaces the click listener.
        testModeActionButton?.let { button ->
            ui.actionTitle
                ?.let {
                    button.isVisible = true
                    button.text = it
                    button.setOnClickListener { onTestModeActionClick() }
                }
                ?: run { button.isGone = true }
        }
        // The restart notice follows the same rule: shown with its text when present, hidden when
        // null.
        testModeRestartNoticeText?.let { notice ->
            ui.restartNotice
                ?.let {
                    notice.isVisible = true
                    notice.text = it
                }
                ?: run { notice.isGone = true }
        }
    }

    private fun onTestModeActionClick() {
        viewModel?.toggleTestModeOverride()
    }

    private fun renderIntegrationTools(tools: List<IntegrationTool>) {
        // Old buttons are removed first so repeated emissions do not stack duplicates; an empty
        // list leaves the container hidden.
        integrationToolsContainer?.removeAllViews()
        if (tools.isEmpty()) {
            integrationToolsContainer?.isGone = true
            return
        }

        integrationToolsContainer?.isVisible = true
        // 16dp top margin between tool buttons, in pixels
        val buttonSpacing = (16 * resources.displayMetrics.density).toInt()
        // Every button, the first included, gets the top margin; at density 2.75 that is 44 px,
        // and toInt truncates, so density 1.33 gives 21 px.
        tools.forEach { tool ->
            val context = requireContext()
            // Wrapping the context applies the button style to buttons created in code, which get
            // no style from a layout file.
            val themedContext = ContextThemeWrapper(
                context,
                R.style.DebuggingSuiteLoomitTheme_Button
            )
            val button = Button(themedContext).apply {
                text = tool.title
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).also {
                    it.setMargins(0, buttonSpacing, 0, 0)
                }
                // The lambda captures this iteration's tool, so each button triggers its own
                // action.
                setOnClickListener { onIntegrationToolClick(tool) }
            }
            integrationToolsContainer?.addView(button)
        }
    }

    private fun onIntegrationToolClick(tool: IntegrationTool) {
        // The action runs on the main thread inside the click handler.
        tool.action()
    }

    companion object {
        /**
         * The key that newInstance writes and onCreate reads.
         */
        private const val ARGUMENT_LOOMIT: String = "isLoomit"

        /**
         * Stores the flag in the arguments bundle, which the framework restores when it recreates
         * the fragment.
         */
        fun newInstance(isLoomit: Boolean): AdQualityFragment =
            AdQualityFragment().apply {
                arguments = Bundle().apply { putBoolean(ARGUMENT_LOOMIT, isLoomit) }
            }
    }
}
