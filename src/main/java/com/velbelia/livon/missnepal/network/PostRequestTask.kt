/*
 * Sends its first argument as a JSON POST body on a background thread and reports the result to a
 * ResponseListener. Beside the body it sends a LivonHash header built from computeHmacSha512 of
 * the body, a DeviceInfo header from the constructor's version and model strings, and an optional
 * bearer token. request returns either a server body joined from its lines or a string starting
 * with "Error:". onPostExecute strips that prefix, or else lets isJsonSuccess choose between
 * onSuccess and onError.
 */
package com.velbelia.livon.missnepal.network

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.velbelia.livon.missnepal.util.computeHmacSha512
import com.velbelia.livon.missnepal.util.isJsonSuccess
import com.velbelia.livon.missnepal.util.logMessage
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.URL
import java.util.concurrent.TimeoutException

@SuppressLint("StaticFieldLeak")
class PostRequestTask(private val listener: ResponseListener,
                      private val urlToConnect: String,
                      private val token: String? = null,
                      private val appVersion: String? = null,
                      private val osVersion: String? = null,
                      private val deviceModel: String? = null) : AsyncTask<String, Void, String>() {

    override fun onPreExecute() {
        listener.onStarted(urlToConnect)
    }

    override fun doInBackground(vararg args: String?): String {
        return request(*args)
    }

    override fun onPostExecute(response: String) {
        logMessage(this.javaClass,"response: $response")
        if(response.startsWith("Error:")){
            // Every local failure uses "Error:" with no space, so the 6-character cut leaves just
            // the text: "Error:Connection time out." becomes "Connection time out.".
            val errorText = response.substring(6)//remove Error: from response
            listener.onError(errorText)
        }
        else
        {

            if (isJsonSuccess(response)) {
                listener.onSuccess(response)
            } else {
                // A server body that isJsonSuccess rejects is passed unchanged, including an
                // error-status body read from errorStream.
                listener.onError(response)
            }
        }
    }

    private fun request(vararg params: String?): String {
        try {
            var body: String?
            val url = URL(urlToConnect)
            val con = url.openConnection() as HttpURLConnection
            con.requestMethod = "POST"
            con.doInput = true
            con.doOutput = true
            con.useCaches = false
            con.setRequestProperty("Content-Type", "application/json")
            con.setRequestProperty("Accept", "application/json")
            // With a non-null body, the header is "livonApi:" followed by computeHmacSha512's
            // result. A null first argument makes the let yield null, which concatenates as the
            // text null.
            val signature = "livonApi:" + params[0]?.let { computeHmacSha512(it) }
            logMessage(this.javaClass, "=======Signature headers=========")
            logMessage(this.javaClass, signature)
            con.setRequestProperty("LivonHash", signature)
            // Absent constructor values are concatenated as the text null.
            val deviceInfo = "app_version:" + appVersion +
                    " , OS_version:" + osVersion +
                    " , device_model:" + deviceModel +
                    " "
            logMessage(this.javaClass, "=======Device Info headers=========")
            logMessage(this.javaClass, deviceInfo)
            con.setRequestProperty("DeviceInfo", deviceInfo)
            if (token != null) {
                val accessToken = "Bearer $token"
                logMessage(this.javaClass, "=======bearer token=========")
                con.setRequestProperty("Authorization", accessToken)
            }
            logMessage(this.javaClass, "===========connecting to server========")
            logMessage(this.javaClass, "URL to connect: $urlToConnect")
            logMessage(this.javaClass, "Parameters: " + params[0])
            // 120000 ms is two minutes. This timeout and every header must be set before
            // con.outputStream below opens the connection.
            con.connectTimeout = 120000
            val wr = DataOutputStream(con.outputStream)
            wr.write(params[0]?.toByteArray())
            wr.flush()
            wr.close()

            con.connect()// blocking call

            // errorStream is non-null when the server answered with an error status. Its body is
            // returned without an "Error:" prefix, so onPostExecute judges it with isJsonSuccess.
            if (con.errorStream != null) {//in case of error
                val reader = BufferedReader(
                        InputStreamReader(con.errorStream))
                val errorBuilder = StringBuilder()
                // readLine drops line terminators, so the returned body is all lines joined
                // without separators.
                do {
                    body = reader.readLine()
                    if (body != null) {
                        errorBuilder.append(body)
                    }
                } while (body != null)
                body = errorBuilder.toString()
                return body

            } else {
                val reader = BufferedReader(
                        InputStreamReader(con.inputStream))
                val inputBuilder = StringBuilder()
                do {
                    body = reader.readLine()
                    if (body != null) {
                        inputBuilder.append(body)
                    }
                } while (body != null)
                body = inputBuilder.toString()
                return body
            }

        } catch (e: ConnectException) {
            return "Error:Connection time out."
        } catch (e: TimeoutException) {
            return "Error:Connection time out."
        } catch (e: NoRouteToHostException) {
            return "Error:Server is down right now. Please try again later."
        } catch (e: Exception) {
            // Catches whatever the handlers above miss, so a local failure still returns a string
            // starting with "Error:".
            e.printStackTrace()
            logMessage(this.javaClass, "Error: " + e.localizedMessage)
            return "Error:Something went wrong"
        }
    }
}
