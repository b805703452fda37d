/*
 * Extends ActionBarDrawerToggle so that, while the drawer slides, the dashboard's rootView moves
 * sideways by the drawer's visible width.
 */
package com.velbelia.livon.missnepal.ui

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import com.velbelia.livon.missnepal.R
import android.support.v7.widget.Toolbar
import android.view.View


class DrawerToggle(
    private val dashboard: DashBoardActivity,
    activity: Activity, drawerLayout: DrawerLayout, toolbar: Toolbar) : ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        super.onDrawerSlide(drawerView, slideOffset)
        // Shift the content to the left by the visible drawer width
        val moveFactor = drawerView.width * slideOffset
        val layout = dashboard.findViewById<ConstraintLayout>(R.id.rootView)
        // A negative value moves the content toward the start side. For example, a 300px drawer at
        // slideOffset 0.5 gives translationX -150.
        layout.translationX = -moveFactor
    }
}
