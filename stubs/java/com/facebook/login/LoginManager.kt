// Stand-in for Facebook login (the sign-in service can't be had here), not the real library.
package com.facebook.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

/**
 * logInWithReadPermissions(activity, permissions) starts a sign-in screen (an Intent with action [ACTION]) for a result
 * with request code [REQUEST_CODE]. Whoever runs the app answers it: RESULT_OK with [resultFor]
 * signs that account in, RESULT_CANCELED cancels; RESULT_OK without an account is an error.
 */
class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    /**
     * Clears only the token; the Facebook SDK's logOut also clears the current Profile.
     */
    fun logOut() {
        AccessToken.current = null
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
        callbackManager.register(REQUEST_CODE) { resultCode, data -> finish(callback, resultCode, data) }
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(ACTION).putStringArrayListExtra("permissions", ArrayList(permissions))
        try {
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            callback?.onError(FacebookException("No sign-in screen to start"))
        }
    }

    private fun finish(callback: FacebookCallback<LoginResult>, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return callback.onCancel()
        val id = data?.getStringExtra("id")
        val name = data?.getStringExtra("name")
        if (id == null || name == null) return callback.onError(FacebookException("Sign-in returned no account"))
        val token = AccessToken(id, name, data.getStringExtra("email"))
        AccessToken.current = token
        callback.onSuccess(LoginResult(token))
    }

    companion object {
        const val ACTION = "stubs.signin.FACEBOOK"
        const val REQUEST_CODE = 0xface

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance

        /** The result Intent the sign-in screen returns for an account (email may be null). */
        @JvmStatic
        fun resultFor(id: String, name: String, email: String?): Intent =
                Intent().putExtra("id", id).putExtra("name", name).apply { if (email != null) putExtra("email", email) }
    }
}
