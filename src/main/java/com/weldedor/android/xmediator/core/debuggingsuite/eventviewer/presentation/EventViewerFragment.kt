/*
 * Shows a live list of the latest events in a ListView, with a detail screen per placement.
 * onCreate builds the view model from ServiceLocator repositories. onViewCreated sets up the
 * coroutine scopes, visibility monitor and adapter, binds the list, and then streams latestEvents
 * into the adapter. Rows get a refresh callback that runs on a 500 ms ticker in adapterScope.
 * Those ticker loops are cancelled when the app goes to background, and a fresh ticker is made
 * when it returns to foreground.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailFragment
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.navigateTo
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.AppVisibilityMonitor
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class EventViewerFragment : Fragment() {

    private var viewModel: EventViewerViewModel? = null
    private var viewScope: CoroutineScope? = null
    private var adapterScope: CoroutineScope? = null
    private var adapter: EventViewerAdapter? = null
    private var binding: EventViewerFragmentBinding? = null
    private var visibilityMonitor: AppVisibilityMonitor? = null
    /**
     * Stays null until the first Foreground emission. Until then, launchRefresh collects nothing
     * and its coroutine ends at once.
     */
    private var tickerFlow: Flow<Unit>? = null
    private var isLoomit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without arguments, so instances should come from
        // newInstance.
        isLoomit = requireArguments().getBoolean(EXTRA_IS_LOOMIT)
        viewModel = EventViewerViewModel(
            GetLatestEvents(
                ServiceLocator.eventViewerRepository,
                ServiceLocator.placementRepository,
            ),
            mapper = ViewerEventMapper(ServiceLocator.healthCheckRepository),
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.com_weldedor_layout_activity_event_viewer, container, false)
    }

    override fun onDestroy() {
        // Cleared in onDestroy rather than onDestroyView, so the view model outlives view
        // recreation while the fragment itself lives.
        viewModel?.onCleared()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cancelling both scopes stops the event collector, the visibility collector and every row
        // refresh loop together with the view. Nulling the fields releases references into the
        // destroyed view.
        viewScope?.cancel()
        adapterScope?.cancel()
        viewScope = null
        adapterScope = null
        adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().configureActionBar(
            titleResourceId = R.string.com_weldedor_string_event_viewer,
            isLoomit = isLoomit,
        )

        // Order matters here. setupFields creates viewScope and the adapter, and bindViews needs
        // the adapter. If either ran later, the safe calls below would silently skip.
        setupFields()
        bindViews()

        viewScope?.launch {
            viewModel?.latestEvents?.collect { events ->
                adapter?.updateData(events)
            }
        }
    }

    private fun setupFields() {
        viewScope = CoroutineScope(DispatcherProvider().main)
        // The local refreshScope is captured by the adapter callback, so rows keep launching into
        // this same scope. After onDestroyView cancels it, further launches there do not run.
        val refreshScope = CoroutineScope(DispatcherProvider().main)
        adapterScope = refreshScope

        visibilityMonitor = AppVisibilityMonitor()

        viewScope?.launch {
            visibilityMonitor?.appVisibility?.collect { visibility ->
                when (visibility) {
                    AppVisibility.Foreground -> {
                        // Each Foreground emission replaces the ticker. notifyDataSetChanged makes
                        // the list rebind its visible rows.
                        tickerFlow =
                            500.toDuration(DurationUnit.MILLISECONDS).tickerFlow()
                        adapter?.notifyDataSetChanged()
                    }

                    AppVisibility.Background -> {
                        // cancelChildren stops only the running refresh loops and leaves the scope
                        // active, so launches after the next Foreground still work. cancel() would
                        // kill the scope for good.
                        adapterScope?.coroutineContext?.cancelChildren()
                    }
                }
            }
        }

        // The lambdas capture this fragment because the companion helpers take the fragment
        // explicitly.
        adapter =
            EventViewerAdapter(
                { refresh -> launchRefresh(refreshScope, this, refresh) },
                openDetail = { viewerEventUI ->
                    openDetail(this, viewerEventUI)
                },
            )
    }

    private fun bindViews() {
        binding = EventViewerFragmentBinding.bind(requireView())
        binding?.eventsList?.adapter = adapter
        // Rows scrolled out of view are handed to recycleView so they can release their own state.
        binding?.eventsList?.setRecyclerListener(::recycleView)
    }

    class EventViewerFragmentBinding private constructor(
        val eventsList: ListView,
    ) {
        companion object {
            fun bind(view: View) = EventViewerFragmentBinding(view.findViewById(R.id.eventsList))
        }
    }

    companion object {
        const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * The flag is stored in arguments so that onCreate can read it back, including after the
         * system recreates the fragment.
         */
        fun newInstance(isLoomit: Boolean) =
            EventViewerFragment().apply {
                arguments =
                    Bundle().apply {
                        putBoolean(EXTRA_IS_LOOMIT, isLoomit)
                    }
            }

        /**
         * Calls refresh once per ticker emission until adapterScope is cancelled, which with the
         * 500 ms ticker is about twice a second. The flow is read when the coroutine starts, so a
         * loop keeps the ticker that existed at launch.
         */
        private fun launchRefresh(
            adapterScope: CoroutineScope,
            fragment: EventViewerFragment,
            refresh: () -> Unit,
        ) = adapterScope.launch {
            fragment.tickerFlow?.collect {
                refresh()
            }
        }

        private fun openDetail(
            fragment: EventViewerFragment,
            viewerEventUI: ViewerEventUI,
        ) {
            // The detail screen gets the placement id of the tapped event and the same flag this
            // fragment received.
            fragment.navigateTo(
                EventViewerDetailFragment.newInstance(
                    placementId = viewerEventUI.placementId,
                    isLoomit = fragment.isLoomit,
                ),
            )
        }

        private fun recycleView(view: View) {
            // Views of any other type are left untouched.
            if (view is ViewerEventView) {
                view.onViewRecycled()
            }
        }
    }
}
