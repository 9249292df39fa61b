/*
 * Reports the checkbox state through returnShowFeedResult only when it differs from
 * initialChecked; a click that leaves the state unchanged just dismisses the dialog.
 */
package app.dralavia

import android.view.View
import android.widget.CheckBox

internal class ConfirmToggleListener(private val checkBox: CheckBox, private val initialChecked: Boolean, private val fragment: CommonDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val newChecked = checkBox.isChecked
        if (initialChecked != newChecked) fragment.returnShowFeedResult(newChecked)
        else fragment.dialog!!.dismiss()
    }
}
