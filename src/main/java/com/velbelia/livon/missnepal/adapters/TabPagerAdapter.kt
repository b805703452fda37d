package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.support.v4.app.g
import android.support.v4.app.l
import android.support.v4.app.p

class TabPagerAdapter(fm: l?,
                      private val context: Context) : p(fm) {
    private val fragments = ArrayList<g>()
    private val titles = ArrayList<String>()
    /**
     * Fragments and titles sit in parallel lists at the same index, so both grow together here.
     */
    fun addFragment(fragment: g, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun ap(position: Int): g {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Works for every position below getCount because both lists always have the same length.
     */
    override fun aM(position: Int): CharSequence? {
        return titles[position]
    }

}
