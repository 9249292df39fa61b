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
        if (commentField.text.toString().trim { it <= ' ' } != "") {
            // Set flag result code depending on selection in flag type dropdown
            val flagType =
                if (CommonDialogFragment.getFlagView(fragment)!!.text.toString().trim { it <= ' ' } == flagLabels[0]) "IC"
                else if (CommonDialogFragment.getFlagView(fragment)!!.text.toString().trim { it <= ' ' } == flagLabels[1]) "NP"
                else "OT"
            val intent = Intent()
            val arguments = Bundle()
            arguments.putSerializable("flag", flagType)
            arguments.putSerializable("comment", commentField.text.toString().trim { it <= ' ' })
            intent.putExtras(arguments)
            fragment.G0()!!.onActivityResult(fragment.I0(), Activity.RESULT_OK, intent)
            fragment.s0().i1()
            CommonDialogFragment.getDialog(fragment)!!.dismiss()
        } else {
            // A comment is required before the flag can be submitted
            ToastUtils.showToast(CommonDialogFragment.getActivity(fragment)!!, fragment.y0().getString(R.string.dialog_message_flag_commnt_req), true)
        }
    }
}
