// Stand-in for Facebook login (the sign-in service can't be had here), not the real library.
package com.facebook

/** The signed-in account the sign-in screen returned; email is null when it gave none. */
class AccessToken(val userId: String, val name: String, val email: String?) {
    companion object {
        /** The account signed in now; null until a sign-in succeeds, cleared by LoginManager.logOut(). */
        @JvmStatic
        var current: AccessToken? = null
            internal set

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current
    }
}
