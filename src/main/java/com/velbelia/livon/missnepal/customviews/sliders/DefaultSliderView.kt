/*
 * Builds a slide view by inflating layout_slider and using Picasso to load the base class's image
 * source into its ImageView, with the placeholder, error image and scale type applied. Clicks and
 * successful loads are reported to the listeners set on the base class.
 */
package com.velbelia.livon.missnepal.customviews.sliders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.velbelia.livon.missnepal.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

class DefaultSliderView(context: Context) : BaseSliderView(context) {

    override fun getView(): View {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.layout_slider, null)
        val target = v.findViewById<View>(R.id.ivSlider) as ImageView
        v.setOnClickListener {
            if (sliderClickListener != null) {
                sliderClickListener!!.onSliderClick(this@DefaultSliderView)
            }
        }

        // Falls back to the shared Picasso.get() instance when no Picasso was supplied.
        val p = picasso ?: Picasso.get()
        var rc: RequestCreator? = null
        // Source precedence is URL, then file, then resource; with none set, the view is returned
        // with no image loaded.
        if (url != null) {
            rc = p.load(url)
        } else if (file != null) {
            rc = p.load(file!!)
        } else if (resId == 0) {
            return v
        } else {
            rc = p.load(resId)
        }

        rc?.let {

            if (empty != 0) {
                it.placeholder(empty)
            }

            if (errorResId != 0) {
                it.error(errorResId)
            }

            // fit() waits until the ImageView is measured and resizes to that size; centerCrop and
            // centerInside need that size.
            when (scaleType) {
                ScaleType.FIT -> it.fit()
                ScaleType.CENTER_CROP -> it.fit().centerCrop()
                ScaleType.CENTER_INSIDE -> it.fit().centerInside()
                ScaleType.NONE -> {
                }
            }

            it.into(target, object : Callback {
                override fun onSuccess() {
                    if (loadListener != null) {
                        loadListener?.onImageLoaded(this@DefaultSliderView)
                    }
                }

                override fun onError(e: Exception) {

                }
            })
        }


        return v
    }


}
