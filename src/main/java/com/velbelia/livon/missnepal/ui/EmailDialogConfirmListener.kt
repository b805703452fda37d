/*
 * Handles the confirm button of the dialog that asks for an email when Facebook returned none.
 * Empty input is ignored and the dialog stays open. Text that fails the email pattern gets an
 * inline error. A valid address closes the dialog and registers the user with the Facebook id, the
 * name and the profile image stored on the activity.
 */
package com.velbelia.livon.missnepal.ui

import android.app.Dialog
import android.util.Patterns
import android.view.View
import android.widget.EditText

internal class EmailDialogConfirmListener(private val activity: LoginActivity, private val emailEditText: EditText, private val alertDialog: Dialog, private val userId: String?, private val fbName: String?) : View.OnClickListener {

    override fun onClick(view: View) {
        if (emailEditText.text.toString().isNotEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.text).matches()) {
                emailEditText.error = "Invalid Email"
                emailEditText.requestFocus()
            } else {
                emailEditText.clearFocus()
                emailEditText.error = null
                alertDialog.dismiss()
                // The pattern is checked against the raw text, so trimming only changes the value
                // that is sent.
                LoginActivity.loginUser(activity, userId!!, fbName!!, emailEditText.text.toString().trim(),
                        activity.fbImage, "facebook")
            }
        }
    }
}
