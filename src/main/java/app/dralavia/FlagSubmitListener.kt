/*
 * Submits a flag from a CommonDialogFragment once a comment has been entered. The text shown in
 * flagView is matched against the first two flagLabels to pick "IC" or "NP", and anything else
 * gives "OT". The code and the trimmed comment go to the target fragment's onActivityResult, then
 * the back stack is popped and the dialog closes.
 */
package app.dralavia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.ToastUtils

class FlagSubmitListener(private val commentField: EditText, private val fragment: CommonDialogFragment, private val flagLabels: Array<String>) : View.OnClickListener {
    override fun onClick(toggleButton: View) {
        // Trimming every char up to and including a space means a comment made only of whitespace
        // counts as empty and gets the toast instead.
        if (commentField.text.toString().trim { it <= ' ' } != "") {
            // Set flag result code depending on selection in flag type dropdown
            val flagType =
                if (fragment.flagView!!.text.toString().trim { it <= ' ' } == flagLabels[0]) "IC"
                else if (fragment.flagView!!.text.toString().trim { it <= ' ' } == flagLabels[1]) "NP"
                else "OT"
            val intent = Intent()
            val arguments = Bundle()
            arguments.putSerializable("flag", flagType)
            arguments.putSerializable("comment", commentField.text.toString().trim { it <= ' ' })
            intent.putExtras(arguments)
            fragment.targetFragment!!.onActivityResult(fragment.targetRequestCode, Activity.RESULT_OK, intent)
            fragment.parentFragmentManager.popBackStack()
            fragment.dialog!!.dismiss()
        } else {
            // A comment is required before the flag can be submitted
            ToastUtils.showToast(fragment.activity!!, fragment.resources.getString(R.string.dialog_message_flag_commnt_req), true)
        }
    }
}
