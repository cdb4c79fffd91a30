/*
 * Shows one button for each available testing tool and opens that tool when its button is tapped.
 * The view model is built once in onCreate over the service locator's testing tools service.
 * onViewCreated binds the container and collects the view model's tool lists on a main-dispatcher
 * scope, rebuilding the buttons on each emission. The scope and binding exist only between
 * onViewCreated and onDestroyView. The view model lasts until onDestroy, so it outlives any
 * recreation of the view.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class TestingToolsFragment : Fragment() {

    private var viewModel: TestingToolsViewModel? = null
    /**
     * Replaced in each onViewCreated and cancelled in onDestroyView, so collection never outlives
     * the view it writes to.
     */
    private var scope: CoroutineScope? = null
    /**
     * Has the same lifetime as the scope; binding sets it and onDestroyView clears it.
     */
    private var binding: TestingToolsFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = TestingToolsViewModel(
            GetAvailableTools(
                ServiceLocator.testingToolsService
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.com_weldedor_layout_activity_testing_tools, container, false)
    }

    override fun onDestroy() {
        // The fragment builds the view model itself, so it also ends the view model's life here.
        viewModel?.onCleared()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cancelling stops the tool collection started in onViewCreated, so no buttons are added
        // to a destroyed view.
        scope?.cancel()
        scope = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(R.string.com_weldedor_string_testing_tools)
        // A new scope is needed on each view creation because the previous one was cancelled.
        scope = CoroutineScope(DispatcherProvider().main)
        binding = TestingToolsFragmentBinding.bind(requireView())
        scope?.launch {
            viewModel?.getTestingTools()?.collect { tools ->
                binding?.toolsContainer?.removeAllViews()
                tools.forEach { tool ->
                    Button(ContextThemeWrapper(requireContext(), R.style.DebuggingSuiteTheme_Button), null, 0).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // 16 is converted from dp to pixels, e.g. 32 px at density 2.0.
                            bottomMargin = 16.toPx()
                        }
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        isAllCaps = true
                        setText(tool.displayNameResource)
                        // The fragment is passed explicitly because, inside apply, this is the
                        // button.
                        setOnClickListener { openTool(tool, this@TestingToolsFragment, it) }
                    }.let {
                        binding?.toolsContainer?.addView(it)
                    }
                }
            }
        }
    }

    private fun openTool(
        tool: TestingTool,
        testingToolsFragment: TestingToolsFragment,
        view: View
    ) {
        tool.open(testingToolsFragment.requireActivity())
    }

    class TestingToolsFragmentBinding private constructor(
        val toolsContainer: LinearLayout,
    ) {
        companion object {
            /**
             * Looks up the container by its id in the inflated layout and wraps it.
             */
            fun bind(view: View): TestingToolsFragmentBinding {
                return TestingToolsFragmentBinding(
                    toolsContainer = view.findViewById(R.id.toolsContainer)
                )
            }
        }
    }

    companion object {
        /**
         * Takes no arguments; the fragment loads its tools itself.
         */
        fun newInstance(): TestingToolsFragment = TestingToolsFragment()
    }
}
