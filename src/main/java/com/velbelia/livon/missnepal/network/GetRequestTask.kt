/*
 * Performs a GET on a background thread and routes the outcome to a ResponseListener. onStarted
 * fires before the work, request runs in doInBackground, and onPostExecute classifies the returned
 * string. request catches every Exception and returns either the body or a message starting with
 * "Error", so a single String carries both outcomes.
 */
package com.velbelia.livon.missnepal.network

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.velbelia.livon.missnepal.util.getJsonMessage
import com.velbelia.livon.missnepal.util.isJsonSuccess
import com.velbelia.livon.missnepal.util.logMessage
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.NoRouteToHostException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeoutException

@SuppressLint("StaticFieldLeak")
class GetRequestTask(private val postResponseListener: ResponseListener,
                     private val urlToConnect: String,
                     private val token: String? = null) : AsyncTask<String, Void, String>() {

    private val userId: String? = null

    override fun onPreExecute() {
        postResponseListener.onStarted(urlToConnect)
    }

    override fun doInBackground(vararg args: String): String {
        return request(*args)
    }

    override fun onPostExecute(jsonResult: String?) {
        logMessage(GetRequestTask::class.java, "Response is " + jsonResult)
        // A string beginning with "Error" is passed whole, prefix included, for example "Error:
        // URL is not correct". A body that isJsonSuccess rejects is reduced to getJsonMessage's
        // result before it reaches onError.
        if (jsonResult == null || jsonResult.startsWith("Error")) {
            postResponseListener.onError(jsonResult!!)
        } else if (isJsonSuccess(jsonResult)) {
            postResponseListener.onSuccess(jsonResult)
        } else {
            postResponseListener.onError(getJsonMessage(jsonResult))

        }
    }

    private fun request(vararg params: String): String {
        try {
            val userURL = URL(urlToConnect)
            var responseCode = 0
            val urlConnection: HttpURLConnection = userURL.openConnection() as HttpURLConnection
            urlConnection.setRequestProperty("Accept", "application/json")
            if (token != null) {
                val accessToken = "Bearer $token"
                logMessage(this.javaClass, "=======bearer token=========")
                urlConnection.setRequestProperty("Authorization", accessToken)
            }
            if (userId != null) {
                val userIdString = userId.toString()
                logMessage(this.javaClass, "=======bearer token=========")
                logMessage(this.javaClass, userIdString)
                urlConnection.setRequestProperty("userID", userIdString)
            }
            // With useCaches false, every call goes to the server rather than to a cached
            // response.
            urlConnection.requestMethod = "GET"
            urlConnection.doInput = true
            urlConnection.useCaches = false
            urlConnection.connect()
            // Blocks until the status line arrives. The code is only logged. For statuses of 400
            // and above, reading inputStream below throws, and the generic catch returns "Error:
            // Something went wrong".
            responseCode = urlConnection.responseCode// blocking
            logMessage(GetRequestTask::class.java, "ResponseCode: " + responseCode)
            logMessage(this.javaClass, "===========connecting to server========")
            logMessage(this.javaClass, "URL to connect: $urlToConnect")
            // The whole body is returned, line breaks included.
            return BufferedReader(InputStreamReader(urlConnection.inputStream, Charset.defaultCharset())).readText()

        } catch (e: TimeoutException) {
            return "Error " + e.localizedMessage
        } catch (e: MalformedURLException) {
            return "Error: URL is not correct"
        } catch (e: ConnectException) {
            return "Error: Connection time out."
        } catch (e: NoRouteToHostException) {
            return "Error: Server is down right now. Please try again later."
        } catch (e: Exception) {
            // Must stay last, because it catches every exception that the specific handlers above
            // have not.
            logMessage(this.javaClass, "===========" + e.localizedMessage + "========")
            return "Error: Something went wrong"
        }
    }
}
