/*
 * Holds one slide's settings for an image slider: a single image source (URL, file or drawable
 * resource), click and load listeners, an optional Picasso instance, and placeholder, error and
 * scale options. Subclasses read these in getView to build the slide, and the setters return this
 * so calls can be chained.
 */
package com.velbelia.livon.missnepal.customviews.sliders

import android.content.Context
import android.view.View
import com.squareup.picasso.Picasso
import java.io.File

abstract class BaseSliderView protected constructor(protected val context: Context) {

    protected var url: String? = null
    protected var file: File? = null
    /**
     * Zero means no drawable resource is set.
     */
    protected var resId = 0
    protected var sliderClickListener: OnSliderClickListener? = null
    private var enabled = false

    protected var loadListener: OnImageLoadListener? = null
    protected var picasso: Picasso? = null

    // placeholder shown while the image loads
    protected var empty: Int = 0
    protected var errorResId: Int = 0
    protected var scaleType: ScaleType = ScaleType.CENTER_INSIDE

    enum class ScaleType {
        FIT, CENTER_CROP, CENTER_INSIDE, NONE
    }

    abstract fun getView(): View

    interface OnImageLoadListener {
        fun onImageLoaded(slider: BaseSliderView)
    }

    interface OnSliderClickListener {
        fun onSliderClick(slider: BaseSliderView)
    }

    fun setUrl(url: String): BaseSliderView {
        // Throws once a file or resource source exists; calling setUrl a second time just replaces
        // the URL.
        if (file != null || this.resId != 0) {
            throw IllegalStateException("Call multi image function," + "you only have permission to call it once")
        }
        this.url = url
        return this
    }

    fun setOnSliderClickListener(listener: OnSliderClickListener): BaseSliderView {
        this.sliderClickListener = listener
        return this
    }

}
