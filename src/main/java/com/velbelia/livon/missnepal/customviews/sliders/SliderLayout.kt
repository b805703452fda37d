/*
 * Keeps BaseSliderView items in a list that backs a ViewPager adapter, which asks each item for
 * its page view when that page is needed. A main-thread Runnable advances the pager and reposts
 * itself at the set interval. startAutoTurn is the only place that schedules it; setDuration and
 * attaching both go through it, and detaching cancels it. Adding or clearing items notifies the
 * adapter.
 */
package com.velbelia.livon.missnepal.customviews.sliders

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Pages the views of its BaseSliderViews in a ViewPager and turns to the next page every
 * [setDuration] milliseconds while attached to a window, wrapping from the last page to the first.
 */
class SliderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    enum class PresetTransformer { Accordion }

    private val sliders = ArrayList<BaseSliderView>()
    private val pager = ViewPager(context)
    private val handler = Handler(Looper.getMainLooper())
    private var duration = 0L

    private val adapter = object : PagerAdapter() {
        override fun getCount() = sliders.size
        override fun isViewFromObject(view: View, item: Any) = view === item
        // The slider's own view is added to the container and returned as the page key, which is
        // why isViewFromObject compares by identity.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = sliders[position].getView()
            container.addView(view)
            return view
        }
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
        // Pages are made again after a change, so removed slides don't stay on screen.
        override fun getItemPosition(item: Any) = PagerAdapter.POSITION_NONE
    }

    private val turnPage = object : Runnable {
        override fun run() {
            // Wraps with modulo: with 3 slides, page 2 goes to (2+1)%3 = 0. With one slide or none
            // it does not turn but still reposts, so slides added later start turning without
            // another call.
            if (sliders.size > 1) pager.setCurrentItem((pager.currentItem + 1) % sliders.size, true)
            handler.postDelayed(this, duration)
        }
    }

    init {
        pager.adapter = adapter
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun addSlider(slider: BaseSliderView) {
        sliders.add(slider)
        adapter.notifyDataSetChanged()
    }

    fun removeAllSliders() {
        sliders.clear()
        adapter.notifyDataSetChanged()
    }

    fun setDuration(millis: Long) {
        duration = millis
        startAutoTurn()
    }

    fun setPresetTransformer(transformer: PresetTransformer) {
        when (transformer) {
            // The leaving page folds towards its outer edge while the entering one unfolds.
            PresetTransformer.Accordion -> pager.setPageTransformer(true) { page, position ->
                val p = position.coerceIn(-1f, 1f)
                // For p = -0.5, a page leaving to the left, the pivot is the left edge and scaleX
                // is 0.5; for p = 0.5 the pivot is the right edge and scaleX is also 0.5.
                page.pivotX = if (p < 0) 0f else page.width.toFloat()
                page.scaleX = if (p < 0) 1f + p else 1f - p
            }
        }
    }

    private fun startAutoTurn() {
        // Removing first keeps at most one pending callback, so repeated setDuration calls never
        // stack timers; a duration of 0 or less stops the turning.
        handler.removeCallbacks(turnPage)
        if (duration > 0 && ViewCompat.isAttachedToWindow(this)) handler.postDelayed(turnPage, duration)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoTurn()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(turnPage)
        super.onDetachedFromWindow()
    }
}
