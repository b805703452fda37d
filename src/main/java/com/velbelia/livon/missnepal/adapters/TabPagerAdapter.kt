/*
 * Supplies a ViewPager with fragments and their tab titles, kept in two parallel lists.
 * addFragment appends to both lists, so they stay the same length and one position indexes both.
 */
package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class TabPagerAdapter(fm: FragmentManager?,
                      private val context: Context) : FragmentPagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // This throws if the position is outside the list.
        return titles[position]
    }

}
