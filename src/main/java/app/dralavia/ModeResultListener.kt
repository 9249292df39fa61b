/*
 * Returns the dialog's mode choice to the target fragment: a checked box gives "PV" and an
 * unchecked one "PB". It is sent together with previousMode under "prev_mode" through
 * onActivityResult, before the back stack is popped and the dialog dismissed.
 */
package app.dralavia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox

class ModeResultListener(private val checkBox: CheckBox, private val previousMode: String, private val fragment: CommonDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent()
        val arguments = Bundle()
        val mode = if (checkBox.isChecked) "PV" else "PB"
        arguments.putSerializable("mode", mode)
        arguments.putSerializable("prev_mode", previousMode)
        intent.putExtras(arguments)
        fragment.targetFragment!!.onActivityResult(fragment.targetRequestCode, Activity.RESULT_OK, intent)
        fragment.parentFragmentManager.popBackStack()
        fragment.dialog!!.dismiss()
    }
}
