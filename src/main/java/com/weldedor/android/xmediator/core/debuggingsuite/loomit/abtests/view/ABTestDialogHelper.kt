/*
 * Builds the two confirmation alerts of the A/B-test screen. Both share one title and a cancel
 * button that only closes the alert, and they differ only in message and confirm label.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.AlertDialog
import android.content.Context
import androidx.annotation.StringRes
import com.drabenex.xmediator.core.R

/** The confirmations asked before a group is forced on an A/B test or a forced group is reset. */
internal object ABTestDialogHelper {
    fun showForceGroupDialog(context: Context, onConfirm: () -> Unit) =
        show(context, R.string.com_weldedor_string_ab_testing_dialog_force_message, R.string.com_weldedor_string_ab_testing_dialog_force, onConfirm)

    fun showResetGroupDialog(context: Context, onConfirm: () -> Unit) =
        show(context, R.string.com_weldedor_string_ab_testing_dialog_reset_message, R.string.com_weldedor_string_ab_testing_reset_group, onConfirm)

    /**
     * onConfirm runs only from the positive button; cancel, or closing the alert any other way,
     * runs nothing.
     */
    private fun show(context: Context, @StringRes message: Int, @StringRes confirm: Int, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.com_weldedor_string_ab_testing_label)
            .setMessage(message)
            .setPositiveButton(confirm) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.com_weldedor_string_cancel, null)
            .show()
    }
}
