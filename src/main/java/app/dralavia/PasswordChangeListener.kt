/*
 * Validates the change-password dialog and, if every check passes, hands the new password to the
 * parent fragment manager as a fragment result. Checks run in order and only the first failure is
 * toasted: fields non-empty, current password equal to the stored one, new password at least six
 * characters, then new and confirmation equal.
 */
package app.dralavia

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.network.SharedPrefDataSupplier
import com.zenrovel.mosaic.R

internal class PasswordChangeListener(private val currentPasswordField: EditText, private val fragment: CommonDialogFragment, private val newPasswordField: EditText, private val confirmPasswordField: EditText) : View.OnClickListener {
    override fun onClick(v: View) {
        // -1 means all checks passed. For example, a correct current password with new and confirm
        // both "abc12" stops at the length check, since five is under six.
        val passwordResource =
            if (currentPasswordField.text == null || currentPasswordField.text.toString().length < 1) R.string.profile_dialog_validate_current_password
            else if (newPasswordField.text == null || newPasswordField.text.toString().length < 1) R.string.profile_dialog_validate_new_password
            else if (confirmPasswordField.text == null || confirmPasswordField.text.toString().length < 1) R.string.profile_dialog_validate_confirm_password
            else if (currentPasswordField.text.toString() != SharedPrefDataSupplier(fragment.activity!!).loginUserPassword) R.string.profile_dialog_validate_current_pswd_check
            else if (newPasswordField.text.toString().length < 6) R.string.validate_txt_sign_up_password_minimum
            else if (newPasswordField.text.toString() != confirmPasswordField.text.toString()) R.string.profile_dialog_validate_password_match
            else -1
        if (passwordResource != -1) {
            // Show toast
            val loginActivity = fragment.activity!!
            val message = loginActivity.getString(passwordResource)
            fragment.showToast(message)
        } else {
            // Set result values
            val arguments = Bundle()
            arguments.putSerializable("pswd", newPasswordField.text.toString())
            // A listener on the parent fragment manager for "newPassword" receives the new
            // password under "pswd".
            fragment.parentFragmentManager.setFragmentResult("newPassword", arguments)

            // Close dialog
            fragment.parentFragmentManager.popBackStack()
            fragment.dialog!!.dismiss()
        }
    }
}
