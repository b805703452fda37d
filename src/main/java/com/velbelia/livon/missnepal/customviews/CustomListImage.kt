/*
 * An image view that measures itself as a square whose side is 30% of the width returned by
 * DialogUtils.getScreenWidth, ignoring the specs its parent passes in.
 */
package com.velbelia.livon.missnepal.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.velbelia.livon.missnepal.util.DialogUtils

class CustomListImage(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = DialogUtils.getScreenWidth(context)
        // For a reported width of 1080 this gives 324; any fraction is truncated by the cast.
        val height: Int = (width * .3).toInt()
        setMeasuredDimension(height, height)
    }
}
