/*
 * Handles a checkbox click in a CommonDialogFragment by comparing the box's new state with the
 * "user_appreciated" flag in the fragment's args. Unchecking while the flag is set opens a nested
 * confirmation dialog. Checking while it is set only shows a toast, and the remaining two cases
 * report the new state through returnShowFeedResult.
 */
package app.dralavia

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import app.codes.DialogType
import com.zenrovel.mosaic.R

class AppreciationToggleListener(private val checkBox: CheckBox, private val fragment: CommonDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!checkBox.isChecked && fragment.args!!.getBoolean("user_appreciated")) {
            // Ask for confirmation before removing the appreciation
            val arguments = Bundle()
            arguments.putSerializable("current_dialog_enum", DialogType.DIALOG_LOGOUT_FROM_APP)
            arguments.putString("current_dialog_message", fragment.getString(R.string.dialog_message_unappr_confirmation))
            arguments.putString("current_dialog_header", fragment.getString(R.string.dialog_app_name_header))
            val dialog = CommonDialogFragment()
            // The nested dialog reports to this fragment under request code 10019, so the
            // confirmation answer comes back to the fragment that owns the checkbox.
            dialog.setTargetFragment(fragment, 10019)
            dialog.arguments = arguments
            fragment.parentFragmentManager.beginTransaction().add(dialog, "").commit()
        } else if (!checkBox.isChecked && !fragment.args!!.getBoolean("user_appreciated")) {
            fragment.returnShowFeedResult(false)
        } else if (fragment.args!!.getBoolean("user_appreciated")) {
            fragment.showToast(fragment.getString(R.string.dialog_message_show_feed_change_view_toast))
        } else {
            fragment.returnShowFeedResult(true)
        }
    }
}
