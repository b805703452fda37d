// Stand-in for Google sign-in (the sign-in service can't be had here), not the real library.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

/**
 * The app starts [GoogleSignInClient.signInIntent] (action [ACTION]) for a result. Whoever runs the
 * app answers it with RESULT_OK and [resultFor] (the account) or RESULT_CANCELED.
 */
object GoogleSignIn {
    const val ACTION = "stubs.signin.GOOGLE"

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(options)

    /** The account carried by the sign-in screen's result; a failed task (ApiException) when there is none. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra("id") ?: return Task.forFailure(ApiException("Sign-in returned no account"))
        val photo = data.getStringExtra("photoUrl")
        return Task.forResult(GoogleSignInAccount(id, data.getStringExtra("name"), data.getStringExtra("email"),
                if (photo == null) null else Uri.parse(photo)))
    }

    /** The result Intent the sign-in screen returns for an account (email and photo may be null). */
    @JvmStatic
    @JvmOverloads
    fun resultFor(id: String, name: String, email: String?, photoUrl: String? = null): Intent =
            Intent().putExtra("id", id).putExtra("name", name).apply {
                if (email != null) putExtra("email", email)
                if (photoUrl != null) putExtra("photoUrl", photoUrl)
            }
}

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        /** Option the app sets; the stand-in's screen returns whatever account it is given. */
        fun requestEmail(): Builder = this
        /**
         * Ignores the builder's starting options and requests, which the Play services builder
         * carries into the options it builds.
         */
        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

/**
 * signOut returns nothing here; the Play services client's signOut returns a Task<Void>.
 */
class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    val signInIntent: Intent get() = Intent(GoogleSignIn.ACTION)

    /** Called before each sign-in; no account is kept between sign-ins here, so nothing to clear. */
    fun signOut() {
    }
}

/** email is null when the sign-in screen gave none. */
class GoogleSignInAccount(val id: String?, val displayName: String?, val email: String?, val photoUrl: Uri?)
