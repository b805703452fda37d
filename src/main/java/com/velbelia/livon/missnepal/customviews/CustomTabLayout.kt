/*
 * A tab layout that applies an italic asset font to the text of each tab added through the
 * one-argument addTab. The font is loaded once per layout and reused for every tab.
 */
package com.velbelia.livon.missnepal.customviews

import android.content.Context
import android.graphics.Typeface
import android.support.design.widget.TabLayout
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

class CustomTabLayout(context: Context, attrs: AttributeSet) : TabLayout(context, attrs) {
    private var tf: Typeface = Typeface.createFromAsset(resources.assets, "fonts/PlayfairDisplay-Italic.ttf")

    // Applies the custom typeface to the text views of the given tab
    override fun addTab(tab: TabLayout.Tab) {
        super.addTab(tab)
        // Expects child 0 to be a ViewGroup holding the tab views, with each tab's index there
        // equal to tab.position; otherwise a cast fails.
        val vg = getChildAt(0) as ViewGroup
        val tabViewChild = vg.getChildAt(tab.position) as ViewGroup
        val tabChildCount = tabViewChild.childCount
        // Only direct TextView children of the tab view are restyled; nested ones keep their font.
        for (i in 0..tabChildCount - 1) {
            val tabViewChildChild = tabViewChild.getChildAt(i)
            if (tabViewChildChild is TextView) {
                tabViewChildChild.setTypeface(tf, Typeface.NORMAL)
            }
        }
    }
}
