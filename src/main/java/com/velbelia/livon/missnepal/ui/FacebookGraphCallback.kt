/*
 * Receives the Facebook profile fetched after login and turns it into a registration. It reads the
 * id and name, tries the email separately, and stores the large profile picture address on the
 * activity. It then registers directly, or, when no email came back, opens a non-cancelable dialog
 * whose confirm button collects one.
 */
package com.velbelia.livon.missnepal.ui

import android.app.Dialog
import android.widget.EditText
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import org.json.JSONException
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL

internal class FacebookGraphCallback(private val activity: LoginActivity) : GraphRequest.GraphJSONObjectCallback {

    override fun onCompleted(jsonObject: JSONObject?) {
        try {
            // A missing id or name makes getString throw JSONException, which the outer catch
            // swallows so nothing further happens; a null object leaves both values null.
            val userId = jsonObject?.getString("id")
            val fbName = jsonObject?.getString("name")

            AccessToken.getCurrentAccessToken()
            var email: String? = null
            // Email has its own try because it may be absent: getString throws, the catch swallows
            // it and email stays null, which routes the flow to the dialog below.
            try {
                if (jsonObject != null) {
                    email = jsonObject.getString("email")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val facebookImage = URL("https://graph.facebook.com/$userId/picture?type=large")
                // fbImage is a lateinit read by both registration paths below, so it has to be
                // assigned here first.
                activity.fbImage = facebookImage.toString()
                LoginActivity.logMessage("Inside try ID: ${userId}Name: ${fbName}email: ${email}facebook image: ${activity.fbImage}")
            } catch (e: MalformedURLException) {
                LoginActivity.logMessage("Exception in catch: $e")
                e.printStackTrace()
            }

            if (email != null) {
                LoginActivity.logMessage("Email not null")
                LoginActivity.loginUser(activity, userId!!, fbName!!, email, activity.fbImage, "facebook")
            } else {
                LoginActivity.logMessage("Email null")
                val alertDialog = Dialog(activity)
                alertDialog.setTitle("Login Failed")
                alertDialog.setContentView(R.layout.dialog_facebook_email)
                val emailEditText = alertDialog.findViewById<EditText>(R.id.etEmail)
                val btnConfirmDialog = alertDialog.findViewById<CustomRegularTextView>(R.id.bt_ok_dialog)
                val dialogText = alertDialog.findViewById<CustomRegularTextView>(R.id.tv_dialog_text_message)
                dialogText.text = "Please provide email to Login."
                btnConfirmDialog.setOnClickListener(EmailDialogConfirmListener(activity, emailEditText, alertDialog, userId, fbName))

                alertDialog.show()
                // With cancelling disabled, the dialog can only be closed through the confirm
                // listener's dismiss.
                alertDialog.setCancelable(false)
            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
