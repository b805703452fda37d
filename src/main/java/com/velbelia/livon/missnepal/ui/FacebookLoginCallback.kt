/*
 * Receives the outcome of the Facebook login started by the click listener. On success it sends an
 * asynchronous Graph me request for id, name, email and gender, and the resulting JSON goes to
 * FacebookGraphCallback. Cancellation or error only shows a message dialog with a no-op callback,
 * and errors are also logged.
 */
package com.velbelia.livon.missnepal.ui

import android.os.Bundle
import android.util.Log
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.velbelia.livon.missnepal.util.DialogUtils

internal class FacebookLoginCallback(private val activity: LoginActivity) : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult?) {
        val request = GraphRequest.newMeRequest(loginResult?.accessToken, FacebookGraphCallback(activity))

        val parameters = Bundle()
        parameters.putString("fields", "id,name,email,gender")
        request.setParameters(parameters)
        request.executeAsync()
    }

    override fun onCancel() {
        DialogUtils.showMessageDialog(activity, "login Cancel", CancelRunnable.EMPTY)
    }

    override fun onError(error: FacebookException?) {
        DialogUtils.showMessageDialog(activity, "login error", LoginErrorRunnable.EMPTY)
        Log.e("facebook error", error.toString())
    }
}
