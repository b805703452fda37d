/*
 * A view pager that rejects every touch, so pages change only when code selects them. Its internal
 * scroller is replaced by reflection, so page scrolls decelerate over a fixed 350 ms.
 */
package com.velbelia.livon.missnepal.customviews

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

class NonSwipeViewPager : ViewPager {
    init {
        try {
            // Looks up the private field by name; if lookup or assignment throws, the stack trace
            // is printed and the default scroller stays in use.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val mxScroller = FixedDurationScroller(context)
            mScroller.set(this, mxScroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {

    }

    // block swiping
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    // block swiping
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    inner class FixedDurationScroller : Scroller {
        constructor(context: Context) : super(context, DecelerateInterpolator())

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // Drops the requested duration and always uses 350 ms.
            super.startScroll(startX, startY, dx, dy, 350)
        }
    }
}
