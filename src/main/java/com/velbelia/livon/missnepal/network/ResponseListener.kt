/*
 * Callbacks both request tasks invoke on the main thread: start, success, error.
 */
package com.velbelia.livon.missnepal.network

interface ResponseListener {
    fun onStarted(url:String)
    fun onSuccess(result: String)
    fun onError(result: String)
}
