/*
 * Robolectric tests that drive whole screens on a fixed phone configuration and check what the
 * user sees, which screen starts next and what reaches the server. Each test boots the app and
 * resets the server log. When a test needs a logged-in user, it writes the session straight into
 * shared preferences. The helpers launch and settle activities, run animations to their end,
 * collect a dialog's visible texts, filter the logged register calls, and feed results back to
 * sign-in screens that were started for a result.
 */
package com.velbelia.livon.missnepal

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.velbelia.livon.missnepal.customviews.CustomTabLayout
import com.velbelia.livon.missnepal.ui.DashBoardActivity
import com.velbelia.livon.missnepal.ui.EveningAtSixActivity
import com.velbelia.livon.missnepal.ui.FavouriteHairStylesActivity
import com.velbelia.livon.missnepal.ui.LivonXViberActivity
import com.velbelia.livon.missnepal.ui.LoginActivity
import com.velbelia.livon.missnepal.ui.SplashActivity
import com.velbelia.livon.missnepal.ui.missnepalarchive.MainActivity
import com.velbelia.livon.missnepal.util.UserPrefs
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import stubs.server.AppStart

/** Splash, dashboard and its drawer, login (Facebook, Google), favourites, no network. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountJobsTest {
    /**
     * These are getters, so each use reads the current application and a new UserPrefs rather than
     * values captured before setUp.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = UserPrefs(app, "PREF_USER")
    /**
     * Tests idle this looper to run posted main-thread work, and idleFor also moves the clock
     * forward.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        // The reset matters because tests assert exact request counts, as in registers().single().
        AppStart.boot()
        ApiServer.reset()
    }

    /**
     * Writes the three session values under UserPrefs' own keys, so the app reads them as if a
     * login had stored them; commit makes the write synchronous.
     */
    private fun logIn(token: String, name: String) =
        prefs.sharedPrefs.edit().putString(prefs.keyToken, token).putString(prefs.keyUsername, name)
            .putString(prefs.keyPhotoUrl, "https://api.example/images/anita.png").commit()

    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Boolean>): T {
        val intent = Intent(app, cls)
        for ((k, v) in extras) intent.putExtra(k, v)
        // Each extra is a Boolean flag. settle runs before the return, so the caller sees the
        // screen after its startup work.
        @Suppress("UNCHECKED_CAST") return (AppStart.launch(intent) as T).also { AppStart.settle() }
    }

    /** Lets animations (the drawer's slide) run to their end and draws one frame. */
    private fun frame(a: Activity) {
        // Drawing into an offscreen bitmap runs a real draw pass, and the idle after it runs any
        // work posted during drawing.
        looper.idleFor(1, TimeUnit.SECONDS)
        val root = a.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        looper.idle()
    }

    private fun texts(d: Dialog): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // isShown leaves out text hidden by a parent and blank views are skipped, so the list
            // holds just what a user would read, in view-tree order.
            if (v is TextView && v.isShown && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(d.window!!.decorView)
        return out
    }

    /**
     * The log keeps each request as method, URL and JSON body in one string, so a prefix match
     * picks out the register calls.
     */
    private fun registers() = ApiServer.requests().filter { it.startsWith("POST https://clients.example/app/api/visitor/register") }

    /** Taps a sign-in button and answers the sign-in screen it started. */
    private fun signIn(login: Activity, button: Int, resultCode: Int, account: Intent?) {
        login.findViewById<View>(button).performClick()
        // Sign-in is started for a result; this takes that intent and replies with the given code
        // and data, as if the sign-in screen had returned.
        val started = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(started.intent, resultCode, account)
        looper.idle()
        // Idling delivers the result; settle then lets follow-up work, such as the register
        // request, complete.
        AppStart.settle()
    }

    @Test
    fun splashAnimatesLogoThenOpensDashboardAfterOneAndAHalfSeconds() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Timestamps taken on both sides of create bound the moment the splash scheduled its
        // delay, so the checks can fall just before and just at 1500 ms.
        val created = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).create()
        val createdBy = SystemClock.uptimeMillis() // the clock moves on a little while onCreate runs
        // The logo's animation is attached during create, before the activity is started or shown.
        assertTrue(splash.get().findViewById<View>(R.id.splash_logo).animation != null)
        splash.start().resume().visible()
        // At 1499 ms after the earliest possible start, nothing has been launched yet.
        looper.idleFor(created + 1499 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash.get()).peekNextStartedActivity())
        // By 1500 ms after the latest possible start, the dashboard has been launched and the
        // splash is finishing.
        looper.idleFor(createdBy + 1500 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        assertEquals(DashBoardActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity.component!!.className)
        assertTrue(splash.get().isFinishing)
    }

    @Test
    fun dashboardLoggedOutShowsFiveTabsWithIconsAndLoginLink() {
        val dash = start(DashBoardActivity::class.java)
        val tabs = dash.findViewById<CustomTabLayout>(R.id.tabLayout)
        // Tab titles are checked in order, so reordering the tabs fails this test.
        assertEquals(listOf("Hair Types", "Remedies/Tips", "Hair Styles", "Get Inspired", "Know Your Hair"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue((0 until 5).all { tabs.getTabAt(it)!!.icon != null })
        assertTrue(AppStart.visibleTexts(dash).contains("Login"))
        assertFalse(dash.findViewById<View>(R.id.ivUserMenu).isShown)
        // Logged out, the end drawer is locked closed and the user menu is hidden; only the Login
        // link is offered.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, dash.findViewById<DrawerLayout>(R.id.drawerLayout).getDrawerLockMode(Gravity.END))
        dash.findViewById<View>(R.id.ivLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        // Login opens and the dashboard finishes, so going back from login does not return to it.
        assertTrue(dash.isFinishing)
    }

    @Test
    fun dashboardLoggedInGreetsAndItsEndDrawerOpensEachRow() {
        logIn("seed-token-anita", "Anita Gurung")
        val dash = start(DashBoardActivity::class.java)
        val photo = dash.findViewById<ImageView>(R.id.ivUserImage)
        // The photo comes from the server on the app's own thread pool.
        repeat(25) { if ((photo.drawable as BitmapDrawable).bitmap.width != 48) AppStart.settle() }
        // Reached after at most 25 extra settles; the served photo's bitmap is 48 pixels wide,
        // which is how its arrival is detected.
        assertEquals(48, (photo.drawable as BitmapDrawable).bitmap.width)
        assertFalse(dash.findViewById<View>(R.id.ivLogin).isShown)
        val drawer = dash.findViewById<DrawerLayout>(R.id.drawerLayout)
        val content = dash.findViewById<View>(R.id.rootView)
        // Each row maps to the screen it should open; the close button maps to null, meaning
        // nothing starts.
        val rows = mapOf(R.id.clFavourites to FavouriteHairStylesActivity::class.java,
            R.id.clMissNepal to MainActivity::class.java, R.id.clEveningAtSix to EveningAtSixActivity::class.java, R.id.btnCloseDrawer to null)
        for ((row, screen) in rows) {
            // The drawer is reopened on every pass, since each row click closes it.
            dash.findViewById<View>(R.id.ivUserMenu).performClick()
            frame(dash)
            assertTrue(drawer.isDrawerOpen(Gravity.END))
            assertTrue(content.translationX < 0) // DrawerToggle shifts the content by the drawer's width
            val texts = AppStart.visibleTexts(dash)
            assertTrue(texts.containsAll(listOf("Hello, Anita Gurung", "Favourites", "Miss Nepal", "Evening at Six", "Logout")))
            dash.findViewById<View>(row).performClick()
            // Class names are compared, so the null entry passes only when no activity was
            // started.
            assertEquals(screen?.name, shadowOf(dash).nextStartedActivity?.component?.className)
            frame(dash)
            assertFalse(drawer.isDrawerOpen(Gravity.END))
            // Once the drawer is closed, the content is back at its resting position.
            assertEquals(0f, content.translationX, 0f)
        }
    }

    @Test
    fun logoutConfirmClearsTheSessionAndOpensLogin() {
        logIn("seed-token-anita", "Anita Gurung")
        val dash = start(DashBoardActivity::class.java)
        dash.findViewById<View>(R.id.btnLogout).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        // Dialog texts in view order: title, message, then the negative and positive actions.
        assertEquals(listOf("Logout", "Do you want to Logout?", "Cancel", "Yes"), texts(dialog))
        dialog.findViewById<View>(R.id.tvNegativeAction).performClick()
        // Cancel leaves the stored token untouched and the dashboard open.
        assertEquals("seed-token-anita", prefs.getToken())
        assertFalse(dash.isFinishing)
        dash.findViewById<View>(R.id.btnLogout).performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvPositiveAction).performClick()
        // Confirming wipes every preference, not only the token.
        assertTrue(prefs.sharedPrefs.all.isEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        assertTrue(dash.isFinishing)
    }

    @Test
    fun facebookLoginWithEmailRegistersStoresTheVisitorAndOpensDashboard() {
        val login = start(LoginActivity::class.java)
        signIn(login, R.id.llFacebook, Activity.RESULT_OK, LoginManager.resultFor("fb-77", "Chandra Rai", "chandra@example.com"))
        // The logged body starts at the first " {", and adding the brace back gives the JSON that
        // was posted.
        val sent = JSONObject(registers().single().substringAfter(" {").let { "{$it" })
        // The profile picture URL is built from the Facebook id with the large picture type.
        assertEquals(listOf("Chandra Rai", "chandra@example.com", "fb-77", "facebook", "https://graph.facebook.com/fb-77/picture?type=large"),
            listOf("fullname", "email", "auth_id", "auth_type", "profile_pic").map { sent.getString(it) })
        // The stored user id "3" and a non-empty token show that the register reply was saved
        // along with the email.
        assertEquals("3", prefs.getUserId())
        assertEquals("chandra@example.com", prefs.sharedPrefs.getString(prefs.keyEmail, ""))
        assertTrue(prefs.getToken().isNotEmpty())
        val dash = AppStart.launch(shadowOf(login).nextStartedActivity)
        assertTrue(login.isFinishing)
        // The greeting is read from the closed drawer's text view, where isShown would be false.
        assertEquals("Hello, Chandra Rai", dash.findViewById<TextView>(R.id.tvUserName).text.toString()) // in the closed drawer
        assertTrue(dash.findViewById<View>(R.id.ivUserMenu).isShown)
    }

    @Test
    fun facebookWithoutEmailAsksForOneAndRefusesAnInvalidEmail() {
        val login = start(LoginActivity::class.java)
        // A Facebook profile with a null email brings up the email prompt instead of registering.
        signIn(login, R.id.llFacebook, Activity.RESULT_OK, LoginManager.resultFor("fb-78", "Dipa Shah", null))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog).contains("Please provide email to Login."))
        val email = dialog.findViewById<EditText>(R.id.etEmail)
        email.setText("dipa-at-example")
        dialog.findViewById<View>(R.id.bt_ok_dialog).performClick()
        // The malformed address is rejected on the field itself; the dialog stays open and nothing
        // is sent.
        assertEquals("Invalid Email", email.error?.toString())
        assertTrue(dialog.isShowing)
        assertTrue(registers().isEmpty())
        email.setText("dipa@example.com")
        dialog.findViewById<View>(R.id.bt_ok_dialog).performClick()
        AppStart.settle()
        assertFalse(dialog.isShowing)
        // The register body carries the email typed into the dialog.
        assertTrue(registers().single().contains("\"email\":\"dipa@example.com\""))
        assertEquals("Dipa Shah", prefs.getUserName())
        assertEquals(DashBoardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun googleLoginStartedFromThePollScreenGoesBackToIt() {
        // Starts the poll screen with LOGIN_FLAG set, the same flag that login later sends back.
        val poll = start(LivonXViberActivity::class.java, "LOGIN_FLAG" to true)
        poll.findViewById<View>(R.id.option2).performClick()
        poll.findViewById<View>(R.id.btnSubmitAnswer).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        // The login prompt's positive button starts login, marked with POLL so login knows where
        // to return.
        val toLogin = shadowOf(poll).nextStartedActivity
        assertTrue(toLogin.getBooleanExtra("POLL", false))
        val login = AppStart.launch(toLogin)
        signIn(login, R.id.llGoogle, Activity.RESULT_OK,
            GoogleSignIn.resultFor("seed-anita", "Anita Gurung", "anita@example.com", "https://api.example/images/anita.png"))
        assertTrue(registers().single().contains("\"auth_type\":\"google\""))
        assertEquals("seed-token-anita", prefs.getToken()) // the same account gets the same visitor
        val back = shadowOf(login).nextStartedActivity
        assertEquals(LivonXViberActivity::class.java.name, back.component!!.className)
        // Login returns to the poll screen, not the dashboard, and carries LOGIN_FLAG.
        assertTrue(back.getBooleanExtra("LOGIN_FLAG", false))
        val pollAgain = AppStart.launch(back)
        AppStart.settle()
        pollAgain.findViewById<View>(R.id.option2).performClick()
        pollAgain.findViewById<View>(R.id.btnSubmitAnswer).performClick()
        AppStart.settle()
        // Logged in now, the vote goes out instead of the login prompt.
        assertTrue(ApiServer.requests().contains("POST https://api.example/api/poll/save {\"user_answer\":2,\"poll_id\":7}"))
        // The question is still on screen after the vote is sent.
        assertTrue(AppStart.visibleTexts(pollAgain).contains("Which round is your favourite?"))
    }

    @Test
    fun cancelledFailedOrRefusedSignInsShowTheirMessagesAndStoreNothing() {
        val login = start(LoginActivity::class.java)
        // Facebook failures show dialogs and Google failures show toasts, each with its own text
        // for cancel and for failure.
        signIn(login, R.id.llFacebook, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("login Cancel", "Ok"), texts(ShadowDialog.getLatestDialog()))
        // An OK result with an empty intent counts as a failure for both providers.
        signIn(login, R.id.llFacebook, Activity.RESULT_OK, Intent())
        assertEquals(listOf("login error", "Ok"), texts(ShadowDialog.getLatestDialog()))
        signIn(login, R.id.llGoogle, Activity.RESULT_CANCELED, null)
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast())
        signIn(login, R.id.llGoogle, Activity.RESULT_OK, Intent())
        assertEquals("Couldn't sign in ,please try again.", ShadowToast.getTextOfLatestToast())
        // The server refuses a register without an account id; its message is shown.
        signIn(login, R.id.llGoogle, Activity.RESULT_OK, GoogleSignIn.resultFor("", "Nobody", "nobody@example.com"))
        // Exactly one register call was made, because only the last attempt had an account to
        // send.
        assertEquals(1, registers().size)
        assertEquals(listOf("auth_id is required.", "Ok"), texts(ShadowDialog.getLatestDialog()))
        assertTrue(prefs.sharedPrefs.all.isEmpty())
        // Drains every started activity and requires that none has a component, meaning no screen
        // was opened.
        assertTrue(generateSequence { shadowOf(login).nextStartedActivity }.none { it.component != null })
        assertFalse(login.isFinishing)
    }

    @Test
    fun loginLaterOpensTheDashboardLoggedOut() {
        val login = start(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvLoginLater).performClick()
        assertEquals(DashBoardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        // Skipping login sends no register request.
        assertTrue(registers().isEmpty())
    }

    @Test
    fun favouritesShowTheSeededAndANewlySavedStyle() {
        logIn("seed-token-anita", "Anita Gurung")
        val dash = start(DashBoardActivity::class.java)
        // Page 2 of the dashboard pager is the Hair Styles tab, following the tab order checked
        // earlier.
        dash.findViewById<ViewPager>(R.id.dashboardViewPager).currentItem = 2
        AppStart.settle()
        val styles = dash.findViewById<RecyclerView>(R.id.rvhairStyles)
        // Finds the one visible row titled Beach Waves; single fails if that row is missing or
        // repeated.
        val beachWaves = (0 until styles.childCount).map { styles.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvVideoTitle)?.text == "Beach Waves" }
        beachWaves.findViewById<View>(R.id.ivVideoUnFavourite).performClick()
        AppStart.settle()
        // Tapping the unfavourite icon saves the style as a favourite, with the id sent as a
        // string.
        assertTrue(ApiServer.requests().contains("POST https://backend.example/api/favourite/save {\"id\":\"103\",\"favourite\":true}"))
        dash.findViewById<View>(R.id.ivUserMenu).performClick()
        dash.findViewById<View>(R.id.clFavourites).performClick()
        val favourites = AppStart.launch(shadowOf(dash).nextStartedActivity)
        AppStart.settle()
        val texts = AppStart.visibleTexts(favourites)
        // The favourites screen lists the seeded favourite and the one just saved.
        assertTrue(texts.containsAll(listOf("Favourites", "Side Braid", "Beach Waves")))
        // Styles not marked as favourite must not appear.
        assertFalse(texts.contains("Messy Bun") || texts.contains("Sleek Ponytail"))
    }

    @Test
    fun withoutNetworkLoginShowsTheNoInternetDialogInsteadOfSigningIn() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // An active network exists but is disconnected, which isNetworkAvailable treats as
        // unavailable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val login = start(LoginActivity::class.java)
        for (button in listOf(R.id.llFacebook, R.id.llGoogle)) {
            login.findViewById<View>(button).performClick()
            looper.idle()
            assertEquals(listOf("No internet connection. Please check your network and try again."), texts(ShadowDialog.getLatestDialog()))
            // Neither button started a sign-in screen.
            assertNull(shadowOf(login).nextStartedActivityForResult)
            // Dismissing the dialog means the next pass of the loop checks a new dialog.
            ShadowDialog.getLatestDialog().dismiss()
        }
    }
}
