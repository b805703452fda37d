/*
 * Static helpers for screens: the screen width, confirm and message dialogs, a no-internet dialog
 * with an animated icon, and a bitmap download. Both confirm helpers inflate the same
 * custom_dialog layout and wire its two text views as buttons that dismiss the dialog before
 * running the supplied Runnable. One of them shows the dialog itself; the other returns it
 * unshown. @JvmStatic lets Java callers reach the marked helpers as static methods of DialogUtils.
 */
package com.velbelia.livon.missnepal.util

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.AutoFitTextView
import com.velbelia.livon.missnepal.customviews.CustomAutoFitTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import javax.net.ssl.HttpsURLConnection

object DialogUtils {

    /**
     * Returns the width in pixels reported by Display.getSize, which is the app's display area and
     * can leave out system decor such as a side navigation bar.
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }

    /**
     * The negative action is hidden whenever negativeTask is null, whatever m_negative says, so a
     * one-button dialog needs only a null task.
     */
    @JvmStatic
    fun showConfirmDialog(context: Context, m_title:String?, m_message:String?, m_positive:String, positiveTask: Runnable?, m_negative:String?, negativeTask: Runnable?){
        val alertDialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val promptView = inflater.inflate(R.layout.custom_dialog, null)

        val tvTitle = promptView.findViewById<CustomRegularTextView>(R.id.tvTitle)

        val tvMessage = promptView.findViewById<AutoFitTextView>(R.id.tvMessage)
        val tvPositiveAction = promptView.findViewById<CustomRegularTextView>(R.id.tvPositiveAction)
        val tvNegativeAction = promptView.findViewById<CustomRegularTextView>(R.id.tvNegativeAction)

        alertDialog.setView(promptView)

        val dialog = alertDialog.create()

        // Back presses and outside touches do not close the dialog; only the two actions do.
        dialog.setCancelable(false)

        tvTitle.text = m_title

        if(negativeTask == null){
            tvNegativeAction.hideView()
        }

        tvMessage.text = m_message

        tvPositiveAction.text = m_positive

        tvNegativeAction.text = m_negative

        // Dismissing first lets the task open another dialog or finish the activity without this
        // one still showing.
        tvPositiveAction.setOnClickListener {
            dialog.dismiss()
            positiveTask?.run()
        }

        tvNegativeAction.setOnClickListener {
            dialog.dismiss()
            negativeTask?.run()
        }

        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Unlike showConfirmDialog, this leaves the dialog cancelable and the negative action visible
     * even with a null task, and it does not show the dialog. The caller must call show() and can
     * keep the Dialog to dismiss it later.
     */
    @JvmStatic
    fun createConfirmDialog(context: Context, m_title:String?, m_message:String?, m_positive:String, positiveTask: Runnable?, m_negative:String?, negativeTask: Runnable?):Dialog{
        val alertDialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val promptView = inflater.inflate(R.layout.custom_dialog, null)

        val tvTitle = promptView.findViewById<CustomRegularTextView>(R.id.tvTitle)

        val tvMessage = promptView.findViewById<CustomAutoFitTextView>(R.id.tvMessage)
        val tvPositiveAction = promptView.findViewById<CustomRegularTextView>(R.id.tvPositiveAction)
        val tvNegativeAction = promptView.findViewById<CustomRegularTextView>(R.id.tvNegativeAction)

        alertDialog.setView(promptView)

        val dialog = alertDialog.create()

        tvTitle.text = m_title

        tvMessage.text = m_message

        tvPositiveAction.text = m_positive

        tvNegativeAction.text = m_negative

        tvPositiveAction.setOnClickListener {
            dialog.dismiss()
            positiveTask?.run()
        }

        tvNegativeAction.setOnClickListener {
            dialog.dismiss()
            negativeTask?.run()
        }

        return dialog
    }

    /**
     * A stock AlertDialog with a single "Ok" button. Because it is not cancelable, task runs only
     * after the user taps Ok.
     */
    @JvmStatic
    fun showMessageDialog(context: Context, message:String, task: Runnable){
        val alertDialog = AlertDialog.Builder(context)

        alertDialog.setMessage(message)

        alertDialog.setCancelable(false)

        alertDialog.setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
            task.run()
        }

        alertDialog.create().show()

    }


    @JvmStatic
    fun showNoInternetDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_no_internet, null)
        // The action view is hidden, so this dialog offers no button of its own.
        dialogView.findViewById<CustomRegularTextView>(R.id.tvAction).hideView()
        builder.setView(dialogView)
        builder.create()

        val ivIcon = dialogView.findViewById<ImageView>(R.id.ivNoInternet)

        // Pulses the icon by scaling and fading it together
        val imageFlashAnimator = ValueAnimator.ofFloat(1f, 0.5f, 1f)
        // Each frame writes the same value to scale and alpha; for example, 0.75 gives an icon at
        // 75% size and 75% opacity.
        imageFlashAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            ivIcon.scaleX = value
            ivIcon.scaleY = value
            ivIcon.alpha = value
        }
        imageFlashAnimator.duration = 500
        // REVERSE plays every other repeat backwards. Because 1→0.5→1 is symmetric, each 500 ms
        // cycle looks the same, and INFINITE keeps it pulsing.
        imageFlashAnimator.repeatMode = ValueAnimator.REVERSE
        imageFlashAnimator.repeatCount = ValueAnimator.INFINITE
        imageFlashAnimator.start()

        // Moves the whole view up by its current height over 500 ms, relative to where it is.
        dialogView.animate().translationYBy(-dialogView.height.toFloat()).setDuration(500).start()

        // show() builds and displays a dialog from the builder in one call.
        builder.show()
    }

    fun getBitmapFromUrl(src:String): Bitmap?{

        return try {
            val url = java.net.URL(src)
            val connection = url
                .openConnection() as HttpsURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            BitmapFactory.decodeStream(input)
        } catch (e: Exception) {
            logMessage(javaClass, "Exception get Bitmap from URL $src")
            null

        }
    }


}
