/*
 * Click handler for the Google button: it starts Google sign-in when the network is available,
 * otherwise it shows the no-internet dialog.
 */
package com.velbelia.livon.missnepal.ui

import android.view.View
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.isNetworkAvailable

internal class GoogleClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (isNetworkAvailable(activity)) {
            LoginActivity.startGoogleSignIn(activity)
        } else
            DialogUtils.showNoInternetDialog(activity)

    }
}
