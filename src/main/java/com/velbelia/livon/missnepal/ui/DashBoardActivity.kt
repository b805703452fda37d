/*
 * Builds the main dashboard screen: a ViewPager with five fragment tabs, plus an end-side drawer
 * menu that only signed-in users can use. onCreate reads the saved token from UserPrefs under
 * "PREF_USER". An empty token locks the drawer and shows the login button. Otherwise onCreate
 * unlocks the drawer, greets the user, loads the profile photo on a background thread and attaches
 * a DrawerToggle that slides the content. onResume repeats only the login/menu visibility check.
 * All clickable views share one onClick handler that dispatches by view id.
 */
package com.velbelia.livon.missnepal.ui

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.TabPagerAdapter
import com.velbelia.livon.missnepal.customviews.CircularImageView
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.customviews.CustomTabLayout
import com.velbelia.livon.missnepal.ui.hairquiz.GetInspiredFragment
import com.velbelia.livon.missnepal.ui.hairquiz.HairTypeFragment
import com.velbelia.livon.missnepal.ui.hairquiz.KnowYourHairFragment
import com.velbelia.livon.missnepal.ui.hairstyle.HairStylesFragment
import com.velbelia.livon.missnepal.ui.hairstyle.RemediesFragment
import com.velbelia.livon.missnepal.ui.missnepalarchive.MainActivity
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.openActivity
import com.velbelia.livon.missnepal.util.showView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DashBoardActivity: AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate before the ViewPager is given it, so it is never read uninitialised.
     */
    private lateinit var pagerAdapter: TabPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // An empty token counts as signed out. Locking the drawer closed stops a signed-out user
        // from swiping it open.
        if (UserPrefs(this, "PREF_USER").getToken().isEmpty()) {
            findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            findViewById<CustomRegularTextView>(R.id.ivLogin).showView()
            findViewById<ImageView>(R.id.ivUserMenu).hideView()
        }
        else {
            findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            findViewById<CustomRegularTextView>(R.id.ivLogin).hideView()
            findViewById<ImageView>(R.id.ivUserMenu).showView()
            // Builds the greeting by concatenation, so a stored name "X" shows as "Hello, X".
            findViewById<CustomBoldTextView>(R.id.tvUserName).text = String.format("%s%s", "Hello, ", UserPrefs(
                this,
                "PREF_USER"
            ).getUserName())

            // The photo is fetched off the main thread, and only the result is applied inside
            // uiThread. A missing URL key falls back to "", and a null bitmap leaves the existing
            // image unchanged.
            doAsync {
                val prefs = UserPrefs(this@DashBoardActivity, "PREF_USER")
                val bitmap = DialogUtils.getBitmapFromUrl(prefs.sharedPrefs.getString(prefs.keyPhotoUrl, ""))
                uiThread {
                    if (bitmap != null) findViewById<CircularImageView>(R.id.ivUserImage).setImageBitmap(bitmap)
                }
            }
            // The activity is passed twice: once as the dashboard whose rootView the toggle
            // shifts, and once as the Activity required by ActionBarDrawerToggle.
            val toggle = DrawerToggle(
                this,
                this,
                findViewById(R.id.drawerLayout),
                findViewById(R.id.dashToolbar)
            )

            // With the toolbar indicator disabled, the drawer opens only by swiping or through the
            // ivUserMenu click handler.
            toggle.isDrawerIndicatorEnabled = false
            findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(toggle)
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
            // Syncs the toggle with the drawer's current, just-closed state.
            toggle.syncState()
        }
        // Listeners are attached in both login states, and onClick tells the views apart by id.
        findViewById<CustomRegularTextView>(R.id.ivLogin).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivUserMenu).setOnClickListener(this)
        findViewById<CustomBoldTextView>(R.id.btnLogout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clFavourites).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clMissNepal).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clEveningAtSix).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnCloseDrawer).setOnClickListener(this)

        pagerAdapter = TabPagerAdapter(
            supportFragmentManager,
            this
        )
        // Tab order follows insertion order here, and the icon indexes 0–4 below depend on it.
        pagerAdapter.addFragment(HairTypeFragment(), "Hair Types")
        pagerAdapter.addFragment(RemediesFragment(), "Remedies/Tips")
        pagerAdapter.addFragment(HairStylesFragment(), "Hair Styles")
        pagerAdapter.addFragment(GetInspiredFragment(), "Get Inspired")
        pagerAdapter.addFragment(KnowYourHairFragment(), "Know Your Hair")

        val viewPager = findViewById<ViewPager>(R.id.dashboardViewPager)
        viewPager.adapter = pagerAdapter
        // The tabs take their titles from the adapter's pages, so tabs exist only after the
        // adapter is set.
        findViewById<CustomTabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.dashboardViewPager))


        findViewById<CustomTabLayout>(R.id.tabLayout).getTabAt(0)!!.setIcon(R.drawable.ic_woman_with_long_hair)
        findViewById<CustomTabLayout>(R.id.tabLayout).getTabAt(1)?.setIcon(R.drawable.remedies)
        findViewById<CustomTabLayout>(R.id.tabLayout).getTabAt(2)?.setIcon(R.drawable.hairstyles)
        findViewById<CustomTabLayout>(R.id.tabLayout).getTabAt(3)?.setIcon(R.drawable.get_inspired_1)
        findViewById<CustomTabLayout>(R.id.tabLayout).getTabAt(4)?.setIcon(R.drawable.ic_hair_style)

        // With five pages, a limit of 5 on each side keeps every fragment alive while the user
        // switches tabs.
        viewPager.offscreenPageLimit = 5
        viewPager.currentItem = 0
    }

    override fun onResume() {
        super.onResume()
        // Only the login button and the menu icon are refreshed here. The drawer lock mode,
        // greeting and photo stay as onCreate set them.
        if (UserPrefs(this, "PREF_USER").getToken().isEmpty()) {
            findViewById<CustomRegularTextView>(R.id.ivLogin).showView()
            findViewById<ImageView>(R.id.ivUserMenu).hideView()
        }
        else {
            findViewById<CustomRegularTextView>(R.id.ivLogin).hideView()
            findViewById<ImageView>(R.id.ivUserMenu).showView()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivLogin -> {
                // The dashboard is finished, so a new dashboard instance must be started after
                // login.
                openActivity(LoginActivity::class.java)
                finish()
            }
            R.id.ivUserMenu -> {
                val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
                // The drawer is attached at Gravity.END, so the same gravity is used to test, open
                // and close it.
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END)
                } else {
                    drawer.openDrawer(Gravity.END)
                }
            }
            // Logout happens only after the user confirms. Cancel runs an empty Runnable and does
            // nothing.
            R.id.btnLogout ->
                DialogUtils.showConfirmDialog(
                    this,
                    "Logout",
                    "Do you want to Logout?",
                    "Yes",
                    Runnable {
                        // Clears the saved user data first, so the next dashboard launch takes the
                        // signed-out branch.
                        UserPrefs(this, "PREF_USER").logout()
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    },
                    "Cancel",
                    Runnable {  }
                )
            R.id.clFavourites ->
            {
                // The drawer is closed before navigating, and the dashboard stays on the back
                // stack beneath the new screen.
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                openActivity(FavouriteHairStylesActivity::class.java)
            }
            R.id.btnCloseDrawer ->
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
            R.id.clMissNepal ->
            {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                openActivity(MainActivity::class.java)
            }
            R.id.clEveningAtSix ->
            {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                startActivity(Intent(this, EveningAtSixActivity::class.java))
            }
        }
    }

    /**
     * Back always finishes the activity directly, even when the drawer is open.
     */
    override fun onBackPressed() {
        finish()
    }
}
