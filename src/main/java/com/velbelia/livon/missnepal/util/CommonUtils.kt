/*
 * Stateless top-level helpers used across screens: view and navigation shortcuts, a keyed hex
 * digest, and lenient readers for JSON responses that turn any parse failure into a default value
 * instead of an exception.
 */
package com.velbelia.livon.missnepal.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.app.Fragment
import android.support.v4.widget.CircularProgressDrawable
import android.view.View
import com.velbelia.livon.missnepal.R
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * True even while a network is still connecting, and says nothing about reaching a server. False
 * when there is no active network.
 */
fun isNetworkAvailable(context: Context): Boolean {
    // Looked up from the given context on every call; nothing is cached.
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val activeNetworkInfo = connectivityManager.activeNetworkInfo

    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
}

fun Context.openActivity(t: Class<*>) {
    startActivity(Intent(this@openActivity, t))
}

fun View.showView() {
    visibility = View.VISIBLE
}

fun View.hideView() {
    // GONE frees the layout space, while makeInvisible keeps it.
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/**
 * Checks only this view's own flag, not whether its parents are visible, unlike View.isShown.
 */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * Returns the HMAC-SHA512 of the string's UTF-8 bytes as 128 lowercase hex characters (64 bytes,
 * two digits each). Any failure returns an empty string instead of throwing.
 */
fun computeHmacSha512(text: String): String{
    try {
        // Kotlin's toByteArray defaults to UTF-8, both for the key here and for the text passed to
        // doFinal.
        val secretKey = "HMAC_SECRET_KEY_PLACEHOLDER".toByteArray()
        val sha512Hmac: Mac
        val keySpec: SecretKeySpec
        sha512Hmac = Mac.getInstance("HmacSHA512")
        keySpec = SecretKeySpec(secretKey, "HmacSHA512")
        // A new Mac is made on every call, so concurrent callers share no state.
        sha512Hmac.init(keySpec)
        val macData = sha512Hmac.doFinal(text.toByteArray())

        // Hex-encode the MAC, padding single-digit bytes with a leading zero
        val result = StringBuffer()
        for (byte in macData) {
            // Removes sign extension, so byte -1 becomes 255 and prints "ff", not "ffffffff".
            val unsignedByte = byte.toInt() and 0xff
            val str = Integer.toHexString(unsignedByte)
            // Example: byte 0x0a gives "a", which is padded to "0a"; byte 0xf3 gives "f3"
            // unchanged.
            if (str.length == 1) {
                result.append('0')
            }
            result.append(str)
        }

        return result.toString()
    }catch (e:Exception){
        // Catches every Exception, such as a missing HmacSHA512 provider, so callers must treat an
        // empty result as failure.
        return ""
    }
}

/**
 * False for invalid JSON, a missing "success" key, or a value getBoolean cannot read as a boolean.
 */
fun isJsonSuccess(response: String):Boolean {
    return try {
        val json = JSONObject(response)
        // has is checked first because getBoolean throws on a missing key; a string value of
        // "true" still reads as true.
        if(json.has("success")) json.getBoolean("success") else false
    } catch (e: Exception){
        false
    }
}

/**
 * Falls back to the fixed text for invalid JSON or a missing "message" key.
 */
fun getJsonMessage(response: String):String {
    return try {
        val json = JSONObject(response)
        // Both failure paths give the same fallback text, so callers cannot tell them apart.
        if(json.has("message")) json.getString("message") else "Something went wrong"
    } catch (e: Exception){
        "Something went wrong"
    }
}


/**
 * Returns a spinner drawable that is already started, not a layout. Stroke width is in pixels, and
 * the colors cycle in the order given.
 */
fun createSwipeRefreshLayout(context: Context): CircularProgressDrawable {
    val swipeRefreshLayout = CircularProgressDrawable(context)
    swipeRefreshLayout.setStrokeWidth(5f)
    swipeRefreshLayout.centerRadius = 30f
    swipeRefreshLayout.setColorSchemeColors(
        context.resources.getColor(R.color.blue),
        context.resources.getColor(R.color.purple),
        context.resources.getColor(R.color.green),
        context.resources.getColor(R.color.orange))
    // Started here, so the placeholder already spins when Picasso shows it.
    swipeRefreshLayout.start()
    return swipeRefreshLayout
}
/**
 * Every logMessage call in these files ends here, so messages and exception text are discarded.
 */
fun logMessage(cls: Class<*>, message: String){
    // Intentionally does nothing.
}

/** The support library 28 Fragment has no requireView(); this is the same check. */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
