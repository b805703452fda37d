/*
 * Animates a ProgressBar's progress from a start value to an end value while this view Animation
 * runs.
 */
package com.velbelia.livon.missnepal.util

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

class ProgressBarAnimation(
    private val progressBar: ProgressBar,
    private val startValue: Float,
    private val endValue: Float
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        super.applyTransformation(interpolatedTime, transformation)
        // Linear interpolation: with start 20, end 80 and interpolatedTime 0.5, value is 50, and
        // toInt then drops any fraction.
        val value: Float = startValue + (endValue - startValue) * interpolatedTime
        progressBar.progress = value.toInt()
    }
}
