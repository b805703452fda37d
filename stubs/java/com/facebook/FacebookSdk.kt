// Stand-in for Facebook login (the sign-in service can't be had here), not the real library.
package com.facebook

import android.content.Context

object FacebookSdk {
    /** Nothing to set up: the stand-in needs no app id or server configuration. */
    @JvmStatic
    fun sdkInitialize(context: Context) {
    }
}
