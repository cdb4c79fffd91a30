/*
 * Shows one placement's event details in a list, with a share menu action and rows refreshed every
 * 500 ms while the app is in the foreground. onCreate reads the arguments set by newInstance and
 * builds the view model. onViewCreated then creates two main-thread scopes, the adapter and the
 * collectors for events, share info and app visibility. The adapter passes each row's refresh
 * lambda to the secondary scope, whose jobs collect the current ticker. Going to the background
 * cancels those jobs, and returning to the foreground makes a new ticker. View-bound fields are
 * released in onDestroyView and the view model in onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter.EventViewerDetailAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.AppVisibilityMonitor
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class EventViewerDetailFragment : Fragment() {

    /**
     * Lives from onCreate to onDestroy, so it outlives view recreation, while the view-bound
     * fields below are reset in onDestroyView.
     */
    private var viewModel: EventViewerDetailViewModel? = null
    private var viewScope: CoroutineScope? = null
    private var secondaryScope: CoroutineScope? = null
    private var visibilityMonitor: AppVisibilityMonitor? = null
    private var binding: EventViewerDetailFragmentBinding? = null
    private var adapter: EventViewerDetailAdapter? = null
    /**
     * Null until the first Foreground emission; a refresh launched before then finds no ticker and
     * its coroutine ends at once.
     */
    private var ticker: Flow<Unit>? = null
    private var isLoomit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isLoomit = requireArguments().getBoolean(EXTRA_IS_LOOMIT)
        // requireArguments throws without arguments, and the !! throws if the placement id is
        // missing; newInstance always supplies both.
        viewModel = EventViewerDetailViewModel(
            placementId = requireArguments().getString(EXTRA_PLACEMENT_ID)!!,
            getPlacementDetails = GetPlacementDetails(
                ServiceLocator.eventViewerRepository,
                ServiceLocator.placementRepository,
            ),
            modelsMapper = ViewerEventMapper(ServiceLocator.healthCheckRepository),
        )
        // Without this, onCreateOptionsMenu is never called and the share action does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.com_weldedor_layout_activity_event_viewer_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().configureActionBar(R.string.com_weldedor_string_event_viewer, isLoomit)

        viewScope = CoroutineScope(DispatcherProvider().main)
        // Kept apart from viewScope so going to the background can cancel its children while the
        // collectors in viewScope keep running; it runs the rows' refreshes on the latest ticker.
        val refreshScope = CoroutineScope(DispatcherProvider().main)
        secondaryScope = refreshScope
        visibilityMonitor = AppVisibilityMonitor()
        // Each call reads ticker when its coroutine starts, so rows bound after a foreground
        // switch follow the newest ticker.
        adapter = EventViewerDetailAdapter { refresh -> refreshScope.launch { ticker?.collect { refresh() } } }

        viewScope?.launch {
            visibilityMonitor?.appVisibility?.collect { state ->
                when (state) {
                    AppVisibility.Foreground -> {
                        // A fresh 500 ms ticker on every return to the foreground, since the
                        // collectors of the previous one were cancelled on leaving it.
                        ticker = 500.toDuration(DurationUnit.MILLISECONDS).tickerFlow()
                        // Makes the list bind its rows again, so they can start refresh jobs
                        // against the new ticker.
                        adapter?.notifyDataSetChanged()
                    }
                    else -> secondaryScope?.coroutineContext?.cancelChildren()
                }
            }
        }

        // Must run after the adapter is created above, or the list would be given a null adapter.
        bindEventsList()
        viewScope?.launch {
            viewModel?.events?.collect { eventUi ->
                adapter?.updateData(eventUi.detailEvents)
            }
        }
        viewScope?.launch {
            viewModel?.shareInfo?.collect { info ->
                requireActivity().share("Event Viewer", info)
            }
        }
    }

    private fun bindEventsList() {
        binding = EventViewerDetailFragmentBinding.bind(requireView()).also {
            it.eventsList.adapter = adapter
            // Lets each ViewerEventView row release its state when the list recycles it.
            it.eventsList.setRecyclerListener { view -> (view as? ViewerEventView)?.onViewRecycled() }
        }
    }

    override fun onDestroyView() {
        // Both scopes are cancelled, or ticker collectors and flow collectors would keep running
        // against a destroyed view.
        viewScope?.cancel()
        secondaryScope?.cancel()
        viewScope = null
        secondaryScope = null
        adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.com_weldedor_menu_share, menu)
    }

    /**
     * The click only reaches the view model; the resulting share text arrives through shareInfo,
     * collected in onViewCreated.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_share -> {
            viewModel?.onShareClicked()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The fragment built the view model itself, so it also clears it here, after the last view
        // is gone.
        viewModel?.onCleared()
        super.onDestroy()
    }

    internal companion object {

        const val EXTRA_PLACEMENT_ID = "weldedor-param-placement-id"

        const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * The only shown way to set the arguments that onCreate requires.
         */
        fun newInstance(placementId: String, isLoomit: Boolean) = EventViewerDetailFragment().also {
            it.arguments = Bundle().apply {
                putString(EXTRA_PLACEMENT_ID, placementId)
                putBoolean(EXTRA_IS_LOOMIT, isLoomit)
            }
        }
    }

    /**
     * Holds the list found in the inflated layout so later code need not look it up again.
     */
    internal class EventViewerDetailFragmentBinding private constructor(val eventsList: ListView) {

        companion object {
            fun bind(viewRoot: View): EventViewerDetailFragmentBinding =
                EventViewerDetailFragmentBinding(viewRoot.findViewById(R.id.eventsList))
        }
    }
}
