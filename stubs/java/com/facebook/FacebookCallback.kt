// Stand-in for Facebook login (the sign-in service can't be had here), not the real library.
package com.facebook

import android.content.Intent

interface FacebookCallback<T> {
    fun onSuccess(result: T?)
    fun onCancel()
    fun onError(error: FacebookException?)
}

class FacebookException(message: String) : RuntimeException(message)

/** Routes activity results (by request code) to the handler registered for them. */
class CallbackManager private constructor() {
    private val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

    internal fun register(requestCode: Int, handler: (Int, Intent?) -> Unit) {
        handlers[requestCode] = handler
    }

    /** True when the result belonged to a registered handler (which has then been told). */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManager()
    }
}
