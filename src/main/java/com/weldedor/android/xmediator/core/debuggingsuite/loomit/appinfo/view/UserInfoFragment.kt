/*
 * Shows user identifiers and debug settings. onCreate reads the isLoomit argument and builds a
 * contract: a view model fed from the service locator, or UserInfoNotInitialized when the locator
 * is not set up. Once the view exists, a main-thread scope collects two flows from that contract.
 * One flow fills four text views, and the other opens a share sheet with JSON. The share menu item
 * only calls the contract, and the actual sharing happens when the second flow emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.GetUserInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.internal.DispatcherDefaults
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A [Fragment] subclass to show the UI for the user info.
 */
internal class UserInfoFragment : Fragment() {

    /**
     * Lives from onCreate to onDestroy, so it outlives view recreation and serves each new view.
     */
    private var contract: UserInfoContract? = null
    /**
     * Tied to the view's lifetime; a new scope is created in each onViewCreated and cancelled in
     * onDestroyView.
     */
    private var scope: CoroutineScope? = null
    private var isLoomit = false

    internal companion object {
        /**
         * Passes the flag through arguments so it survives when the framework recreates the
         * fragment with its no-argument constructor.
         */
        fun newInstance(isLoomit: Boolean) = UserInfoFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isLoomit", isLoomit)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was built with the constructor instead of
        // newInstance.
        isLoomit = requireArguments().getBoolean("isLoomit", false)
        contract = buildByServiceLocator()
        // Without this call, onCreateOptionsMenu is never invoked and the share item is not shown.
        setHasOptionsMenu(true)
    }

    /**
     * Checks isInitialized first so the locator's properties are never read before setup.
     */
    private fun buildByServiceLocator(): UserInfoContract =
        if (ServiceLocator.isInitialized) {
            UserInfoViewModel(
                GetUserInfo(
                    ServiceLocator.context.applicationContext,
                    ServiceLocator.debuggingSuiteRepository,
                    ServiceLocator.userIdSource,
                    deviceInfoSource = ServiceLocator.deviceInfoSource,
                    consentDataSource = ServiceLocator.consentDataSource,
                    dispatchers = DispatcherDefaults
                )
            )
        } else {
            UserInfoNotInitialized()
        }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.com_weldedor_menu_share, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.com_weldedor_layout_activity_user_info, container, false)
    }

    override fun onDestroy() {
        // Releases the contract only when the fragment itself is destroyed, not merely its view.
        contract?.onCleared()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cancelling stops both collectors before the view is gone, since their requireView and
        // requireActivity calls would otherwise throw.
        scope?.cancel()
        scope = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // Reports the click as handled even when there is no contract.
                contract?.onShareClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()

        activity.configureActionBar(
            titleResourceId = R.string.com_weldedor_string_user_info_label,
            isLoomit = isLoomit
        )

        // Uses the main dispatcher because both collectors update views or start an activity.
        scope = CoroutineScope(DispatcherProvider().main)

        scope?.launch {
            // Each emission overwrites all four fields and looks the views up again through
            // requireView.
            contract?.userInfoUI?.collect { userInfoUI ->
                requireView().findViewById<TextView>(R.id.user_id).text = userInfoUI.userId
                requireView().findViewById<TextView>(R.id.ifa_id).text = userInfoUI.ifa
                requireView().findViewById<TextView>(R.id.xifa_id).text = userInfoUI.xIfa
                requireView().findViewById<TextView>(R.id.debug_settings).text = userInfoUI.debugSetting
            }
        }

        scope?.launch {
            // Each emitted value is serialized to JSON and handed to the activity's share helper.
            contract?.shareUserInfo?.collect { userInfo ->
                requireActivity().share(
                    title = "User Info",
                    content = userInfo.toJsonString()
                )
            }
        }
    }
}
