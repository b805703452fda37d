// Stand-in for Facebook login (the Graph API can't be reached here), not the real library.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/** A "me" request: answers with the token's account (id, name, email) as the Graph API would. */
class GraphRequest private constructor(
        private val token: AccessToken?,
        private val callback: GraphJSONObjectCallback?) {

    private var parameters = Bundle()

    /**
     * The Facebook SDK's onCompleted also takes a GraphResponse; this stub passes only the JSON.
     */
    interface GraphJSONObjectCallback {
        fun onCompleted(jsonObject: JSONObject?)
    }

    fun setParameters(parameters: Bundle) {
        this.parameters = parameters
    }

    /** Answers the callback later on the main thread; with no token the answer is null. */
    fun executeAsync() {
        val answer = token?.let { me ->
            val fields = (parameters.getString("fields") ?: "id,name").split(',').map { it.trim() }
            JSONObject().apply {
                for (field in fields) when (field) {
                    "id" -> put("id", me.userId)
                    "name" -> put("name", me.name)
                    "email" -> if (me.email != null) put("email", me.email)
                }
            }
        }
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(answer) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?): GraphRequest =
                GraphRequest(accessToken, callback)
    }
}
