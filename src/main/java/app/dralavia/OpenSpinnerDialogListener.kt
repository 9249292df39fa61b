/*
 * Opens a nested spinner-list CommonDialogFragment on top of the current one. It passes the
 * choices as an ArrayList and the text currently shown in flagView as the preselected "selection",
 * and the nested dialog reports back to this fragment under request code 10009.
 */
package app.dralavia

import android.os.Bundle
import android.view.View
import app.codes.DialogType

class OpenSpinnerDialogListener(private val choices: Array<String>, private val fragment: CommonDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val arguments = Bundle()
        arguments.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        arguments.putString("current_dialog_message", "")
        arguments.putString("current_dialog_header", "")
        arguments.putStringArrayList("array", ArrayList(choices.toList()))
        arguments.putString("selection", fragment.flagView!!.text.toString())
        val dialog = CommonDialogFragment()
        dialog.setTargetFragment(fragment, 10009)
        dialog.arguments = arguments
        fragment.parentFragmentManager.beginTransaction().add(dialog, "").commit()
    }
}
