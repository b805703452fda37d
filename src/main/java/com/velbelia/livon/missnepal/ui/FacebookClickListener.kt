/*
 * Click handler for the Facebook button. When a network is available it first registers the login
 * result callback, then requests profile and email read permissions. Offline, it shows the
 * no-internet dialog instead.
 */
package com.velbelia.livon.missnepal.ui

import android.view.View
import com.facebook.login.LoginManager
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import java.util.Arrays

internal class FacebookClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (isNetworkAvailable(activity)) {
            LoginActivity.startFacebookLogin(activity)
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"))
        } else
            DialogUtils.showNoInternetDialog(activity)
    }
}
