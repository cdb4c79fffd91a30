/*
 * Presents an editable form of ad simulation settings, filled from and written back to
 * DeveloperSettingsHelper. onViewCreated attaches the widget listeners first and then fills the
 * widgets from the saved load parameters, so setting the values can run those listeners and update
 * section visibility. The listeners keep the sections shown or hidden, expand the ad format list
 * and switch the load error off while any present-error format is checked. On each pause, onPause
 * reads the widgets back and either saves the parameters or clears them.
 * initialAdSimulationEnabled, taken when the view is built, is what both the listener and onPause
 * compare against to decide whether to show a restart notice.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

internal class AdSimulationConfigFragment : Fragment() {

    companion object {
        fun newInstance(): AdSimulationConfigFragment {
            return AdSimulationConfigFragment()
        }
    }

    /**
     * Simulation flag as read when the view was created. It is not updated after onPause saves, so
     * a change kept across several pauses shows the restart toast on each of them.
     */
    private var initialAdSimulationEnabled: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.com_weldedor_layout_activity_ad_simulation_config, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(R.string.com_weldedor_string_title_ad_simulation_config, true, false)

        setupListeners()

        // Every value is read as a string keyed by name; a missing timing key becomes empty text
        // in its field.
        val loadParams = DeveloperSettingsHelper.getAdSimulationLoadParams()

        initialAdSimulationEnabled = DeveloperSettingsHelper.adSimulationEnabled

        val loadTime = loadParams["load_time"] ?: ""
        val expirationTime = loadParams["expiration_time"] ?: ""
        // String.toBoolean is true only for "true" in any letter case, so a missing or other value
        // leaves the switch off.
        val expirationOnPresent = loadParams["expiration_on_present"]?.toBoolean() ?: false
        val openTime = loadParams["open_time"] ?: ""
        val showTime = loadParams["show_time"] ?: ""
        val impressionTime = loadParams["impression_time"] ?: ""
        val clickTime = loadParams["click_time"] ?: ""
        val closeTime = loadParams["close_time"] ?: ""
        val rewardTime = loadParams["reward_time"] ?: ""
        val exceptionTime = loadParams["exception_time"] ?: ""
        val loadErrorCode = loadParams["load_error_code"]
        val loadErrorName = loadParams["load_error_name"]
        val adFormat = loadParams["present_error_ad_format"]
        val developMode = loadParams["develop_mode"]?.toBoolean() ?: false

        view.findViewById<EditText>(R.id.editLoadTime).setText(loadTime)
        view.findViewById<EditText>(R.id.editExpirationTime).setText(expirationTime)
        view.findViewById<Switch>(R.id.switchExpirationOnPresent).isChecked = expirationOnPresent
        view.findViewById<EditText>(R.id.editOpenTime).setText(openTime)
        view.findViewById<EditText>(R.id.editShowTime).setText(showTime)
        view.findViewById<EditText>(R.id.editImpressionTime).setText(impressionTime)
        view.findViewById<EditText>(R.id.editClickTime).setText(clickTime)
        view.findViewById<EditText>(R.id.editCloseTime).setText(closeTime)
        view.findViewById<EditText>(R.id.editRewardTime).setText(rewardTime)
        view.findViewById<EditText>(R.id.editExceptionTime).setText(exceptionTime)
        // The switch is on if either the saved code or the saved name is present.
        view.findViewById<Switch>(R.id.switchLoadError).isChecked = loadErrorCode != null || loadErrorName != null

        // Entries are split on bare commas and matched exactly against each AdType value, so a
        // saved "X,Y" checks only the boxes whose value is exactly X or Y. Checking these boxes
        // runs clearLoadErrorIfAnyAdFormatChecked, which turns the load error switch set above off
        // again whenever a format ends up checked.
        val selectedFormats = adFormat?.split(",") ?: emptyList()
        view.findViewById<CheckBox>(R.id.checkInterstitial).isChecked = selectedFormats.contains(AdType.INTERSTITIAL.value)
        view.findViewById<CheckBox>(R.id.checkRewarded).isChecked = selectedFormats.contains(AdType.REWARDED.value)
        view.findViewById<CheckBox>(R.id.checkAppOpen).isChecked = selectedFormats.contains(AdType.APP_OPEN.value)
        view.findViewById<CheckBox>(R.id.checkDevelopMode).isChecked = developMode

        // Set after the listeners are attached, so when this changes the switch's state the
        // listener lays out the sections and the restart notice to match.
        view.findViewById<Switch>(R.id.switchAdSimulation).isChecked = initialAdSimulationEnabled
        // Hides the notice regardless of whether the listener ran above.
        view.findViewById<TextView>(R.id.textRestartRequired).visibility = View.GONE
    }

    /**
     * Runs on every pause, not only when leaving the screen, so settings are saved or cleared each
     * time.
     */
    override fun onPause() {
        super.onPause()
        val view = requireView()
        val showSimulation = view.findViewById<Switch>(R.id.switchAdSimulation).isChecked
        // Only a change relative to the value at view creation warrants a toast; the flag itself
        // is always saved.
        val shouldWarnAboutRestart = showSimulation != initialAdSimulationEnabled
        DeveloperSettingsHelper.adSimulationEnabled = showSimulation
        if (shouldWarnAboutRestart) {
            if (showSimulation) {
                Toast.makeText(requireContext(), R.string.com_weldedor_string_ad_simulation_restart_required_enabled, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(requireContext(), R.string.com_weldedor_string_ad_simulation_restart_required_disabled, Toast.LENGTH_LONG).show()
            }
        }
        if (showSimulation) {
            val developerSettingsEnabled = XMediatorToggles.debuggingSuiteDeveloperSettings
            // A present error is simulated when at least one of the three format boxes is checked.
            val presentError = view.findViewById<CheckBox>(R.id.checkInterstitial).isChecked ||
                view.findViewById<CheckBox>(R.id.checkRewarded).isChecked ||
                view.findViewById<CheckBox>(R.id.checkAppOpen).isChecked
            // Code and name are set or left null together, driven by the same condition.
            val presentErrorCode = if (presentError) 9999 else null
            val presentErrorName = if (presentError) "This is a simulated ad error" else null
            // Formats are joined with commas in a fixed order, interstitial, rewarded, app open,
            // which onViewCreated splits back apart.
            val presentErrorAdFormat = if (presentError) {
                listOfNotNull(
                    if (view.findViewById<CheckBox>(R.id.checkInterstitial).isChecked) AdType.INTERSTITIAL.value else null,
                    if (view.findViewById<CheckBox>(R.id.checkRewarded).isChecked) AdType.REWARDED.value else null,
                    if (view.findViewById<CheckBox>(R.id.checkAppOpen).isChecked) AdType.APP_OPEN.value else null
                ).joinToString(",")
            } else {
                null
            }
            // Without the developer settings toggle, the timing, load error and develop mode
            // values are saved as null or false, but the present error settings still apply.
            if (developerSettingsEnabled) {
                DeveloperSettingsHelper.saveAdSimulationLoadParams(
                    loadTime = view.findViewById<EditText>(R.id.editLoadTime).text.toString().toLongOrNull(),
                    expirationTime = view.findViewById<EditText>(R.id.editExpirationTime).text.toString().toLongOrNull(),
                    expirationOnPresent = view.findViewById<Switch>(R.id.switchExpirationOnPresent).isChecked,
                    openTime = view.findViewById<EditText>(R.id.editOpenTime).text.toString().toLongOrNull(),
                    showTime = view.findViewById<EditText>(R.id.editShowTime).text.toString().toLongOrNull(),
                    impressionTime = view.findViewById<EditText>(R.id.editImpressionTime).text.toString().toLongOrNull(),
                    clickTime = view.findViewById<EditText>(R.id.editClickTime).text.toString().toLongOrNull(),
                    closeTime = view.findViewById<EditText>(R.id.editCloseTime).text.toString().toLongOrNull(),
                    rewardTime = view.findViewById<EditText>(R.id.editRewardTime).text.toString().toLongOrNull(),
                    exceptionTime = view.findViewById<EditText>(R.id.editExceptionTime).text.toString().toLongOrNull(),
                    loadErrorCode = if (view.findViewById<Switch>(R.id.switchLoadError).isChecked) 9999 else null,
                    loadErrorName = if (view.findViewById<Switch>(R.id.switchLoadError).isChecked) "This is a simulated ad error" else null,
                    presentErrorCode = presentErrorCode,
                    presentErrorName = presentErrorName,
                    developMode = view.findViewById<CheckBox>(R.id.checkDevelopMode).isChecked,
                    presentErrorAdFormat = presentErrorAdFormat
                )
            } else {
                DeveloperSettingsHelper.saveAdSimulationLoadParams(
                    loadTime = null,
                    expirationTime = null,
                    expirationOnPresent = false,
                    openTime = null,
                    showTime = null,
                    impressionTime = null,
                    clickTime = null,
                    closeTime = null,
                    rewardTime = null,
                    exceptionTime = null,
                    loadErrorCode = null,
                    loadErrorName = null,
                    presentErrorCode = presentErrorCode,
                    presentErrorName = presentErrorName,
                    developMode = false,
                    presentErrorAdFormat = presentErrorAdFormat
                )
            }
        } else {
            // Turning simulation off removes the stored parameters instead of saving empty ones.
            DeveloperSettingsHelper.clearAdSimulationLoadParams()
        }
    }

    /**
     * Uses requireView, so it must run only after the view exists, as it does from onViewCreated.
     */
    private fun setupListeners() {
        requireView().findViewById<Switch>(R.id.switchAdSimulation).setOnCheckedChangeListener { _, isChecked ->
            val view = requireView()
            // The load and show sections and the develop mode box need both the developer settings
            // toggle and the switch, while the present error header needs only the switch.
            val show = XMediatorToggles.debuggingSuiteDeveloperSettings && isChecked
            view.findViewById<LinearLayout>(R.id.containerLoadSimulation).visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<LinearLayout>(R.id.containerShowSimulation).visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<LinearLayout>(R.id.headerPresentError).visibility = if (isChecked) View.VISIBLE else View.GONE
            // The format list opens only when simulation is on and a format is already chosen;
            // otherwise it is collapsed.
            if (isChecked &&
                (view.findViewById<CheckBox>(R.id.checkInterstitial).isChecked ||
                 view.findViewById<CheckBox>(R.id.checkRewarded).isChecked ||
                 view.findViewById<CheckBox>(R.id.checkAppOpen).isChecked)) {
                setAdFormatExpanded(true)
            } else {
                setAdFormatExpanded(false)
            }
            view.findViewById<CheckBox>(R.id.checkDevelopMode).visibility = if (show) View.VISIBLE else View.GONE
            // The parameter fields appear only when their section is shown and develop mode is
            // checked, so hiding the section also hides them.
            if (show) {
                val checked = view.findViewById<CheckBox>(R.id.checkDevelopMode).isChecked
                view.findViewById<LinearLayout>(R.id.containerParameters).visibility = if (checked) View.VISIBLE else View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.containerParameters).visibility = View.GONE
            }

            // Repeats the rule kept by clearLoadErrorIfAnyAdFormatChecked, so the load error
            // switch is off whenever a format is checked.
            if (view.findViewById<CheckBox>(R.id.checkInterstitial).isChecked ||
                view.findViewById<CheckBox>(R.id.checkRewarded).isChecked ||
                view.findViewById<CheckBox>(R.id.checkAppOpen).isChecked
            ) {
                view.findViewById<Switch>(R.id.switchLoadError).isChecked = false
            }

            // The notice reflects the difference from the value at view creation, so switching
            // back to the original value hides it again.
            if (isChecked != initialAdSimulationEnabled) {
                view.findViewById<TextView>(R.id.textRestartRequired).apply {
                    visibility = View.VISIBLE
                    text = getString(
                        if (isChecked) R.string.com_weldedor_string_ad_simulation_restart_required_message_enabled
                        else R.string.com_weldedor_string_ad_simulation_restart_required_message_disabled
                    )
                }
            } else {
                view.findViewById<TextView>(R.id.textRestartRequired).visibility = View.GONE
            }
        }
        // Toggles the parameter fields directly; the box itself is hidden whenever its section is,
        // so this only runs from user input while it is shown.
        requireView().findViewById<CheckBox>(R.id.checkDevelopMode).setOnCheckedChangeListener { _, isChecked ->
            val view = requireView()
            view.findViewById<LinearLayout>(R.id.containerParameters).visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        // Toggles the format list by reading its current visibility, so each tap opens or closes
        // it and flips the arrow.
        requireView().findViewById<LinearLayout>(R.id.headerPresentError).setOnClickListener {
            val view = requireView()
            val isVisible = view.findViewById<LinearLayout>(R.id.containerAdFormat).visibility == View.VISIBLE
            setAdFormatExpanded(!isVisible)
        }

        // Keeps the load error off while any format box is checked. Checking or unchecking a box
        // triggers it, but turning the load error on does not uncheck the formats.
        fun clearLoadErrorIfAnyAdFormatChecked() {
            val view = requireView()
            if (view.findViewById<CheckBox>(R.id.checkInterstitial).isChecked ||
                view.findViewById<CheckBox>(R.id.checkRewarded).isChecked ||
                view.findViewById<CheckBox>(R.id.checkAppOpen).isChecked
            ) {
                view.findViewById<Switch>(R.id.switchLoadError).isChecked = false
            }
        }

        requireView().findViewById<CheckBox>(R.id.checkInterstitial).setOnCheckedChangeListener { _, _ ->
            clearLoadErrorIfAnyAdFormatChecked()
        }
        requireView().findViewById<CheckBox>(R.id.checkRewarded).setOnCheckedChangeListener { _, _ ->
            clearLoadErrorIfAnyAdFormatChecked()
        }
        requireView().findViewById<CheckBox>(R.id.checkAppOpen).setOnCheckedChangeListener { _, _ ->
            clearLoadErrorIfAnyAdFormatChecked()
        }
    }

    /**
     * Keeps the format list visibility and the header arrow in step; every expand and collapse
     * goes through here.
     */
    private fun setAdFormatExpanded(expanded: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.containerAdFormat).visibility =
            if (expanded) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.arrowPresentError).setImageResource(
            if (expanded) R.drawable.com_weldedor_drawable_arrow_up
            else R.drawable.com_weldedor_drawable_arrow_down
        )
    }
}
