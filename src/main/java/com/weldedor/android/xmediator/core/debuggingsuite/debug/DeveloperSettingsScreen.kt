/*
 * A fragment screen where the custom country code is edited and saved through
 * DeveloperSettingsHelper. showIn puts it in the suite's container and adds it to the back stack.
 * Its view then fills the field from the saved code. On save, it stores the normalized text and
 * closes itself.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.closeScreen
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import java.util.Locale

/**
 * Edits the developer settings that the suite shows: the custom country code. Saving an empty code
 * removes it. Opened over the current screen, so going back shows the menu with the new code.
 */
internal class DeveloperSettingsScreen : Fragment() {

    companion object {
        private const val ARGUMENT_LOOMIT = "isLoomit"

        /**
         * isLoomit travels in the fragment arguments, which survive recreation, and onViewCreated
         * reads it back to configure the action bar.
         */
        fun showIn(activity: FragmentActivity, isLoomit: Boolean) {
            activity.supportFragmentManager.beginTransaction()
                .replace(
                    R.id.com_weldedor_ds_container,
                    DeveloperSettingsScreen().apply { arguments = Bundle().apply { putBoolean(ARGUMENT_LOOMIT, isLoomit) } },
                )
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.com_weldedor_layout_developer_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().configureActionBar(
            R.string.com_weldedor_string_developer_settings,
            requireArguments().getBoolean(ARGUMENT_LOOMIT, false),
        )
        val countryCode = view.findViewById<EditText>(R.id.editCountryCode)
        // A null code, meaning none is saved or the SDK has not started, shows as an empty field.
        countryCode.setText(DeveloperSettingsHelper.customCountryCode.orEmpty())
        view.findViewById<View>(R.id.buttonSaveDeveloperSettings).setOnClickListener {
            // Trims and upper-cases the input, so " us " is saved as "US"; blank input saves null,
            // which removes the code.
            DeveloperSettingsHelper.customCountryCode =
                countryCode.text.toString().trim().uppercase(Locale.ROOT).ifEmpty { null }
            closeScreen()
        }
    }
}
