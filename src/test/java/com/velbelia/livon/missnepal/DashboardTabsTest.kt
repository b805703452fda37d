/*
 * Exercises the dashboard's Hair Types, Remedies/Tips, Hair Styles and Get Inspired tabs, the
 * screens their rows open, login prompts, favourites, a refused token, and GetRequestTask against
 * a local HTTP server. Tests launch screens through AppStart and settle, find tab fragments in the
 * support fragment manager, and check visible texts, the intents a screen starts, and ApiServer's
 * request log. Some cases hand answers straight to a fragment's private ResponseListener, fetched
 * by reflection; spin turns the spinner on first so each case can check that it stops again. The
 * top-level parcelled helper is also used by the archive tests.
 */
package com.velbelia.livon.missnepal

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.sun.net.httpserver.HttpServer
import com.velbelia.livon.missnepal.customviews.sliders.SliderLayout
import com.velbelia.livon.missnepal.model.Contestant2
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.ui.DashBoardActivity
import com.velbelia.livon.missnepal.ui.EveningAtSixActivity
import com.velbelia.livon.missnepal.ui.GetInspiredDetailActivity
import com.velbelia.livon.missnepal.ui.HairTypesActivity
import com.velbelia.livon.missnepal.ui.LoginActivity
import com.velbelia.livon.missnepal.ui.hairquiz.GetInspiredFragment
import com.velbelia.livon.missnepal.ui.hairquiz.HairTypeFragment
import com.velbelia.livon.missnepal.ui.hairstyle.HairStylesFragment
import com.velbelia.livon.missnepal.ui.hairstyle.RemediesFragment
import com.velbelia.livon.missnepal.ui.missnepalarchive.VideoPlayerActivity
import com.velbelia.livon.missnepal.util.UserPrefs
import java.net.InetSocketAddress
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
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import stubs.server.AppStart

/** What Android does to an extra or a saved argument on its way: writes it to a Parcel and reads it back. */
internal fun <T : Parcelable> parcelled(item: T): T =
        Parcel.obtain().run { writeParcelable(item, 0); setDataPosition(0); readParcelable<T>(item.javaClass.classLoader)!!.also { recycle() } }

/** The dashboard's Hair Types, Remedies/Tips, Hair Styles and Get Inspired tabs and the screens they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DashboardTabsTest {
    /**
     * A getter, so each use reads the application of the current Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test starts booted with an empty request log, so request counts and lists below
        // begin at zero.
        AppStart.boot()
        ApiServer.reset()
    }

    /**
     * Writes only the token, with commit, so it is stored before the next screen starts; a later
     * call replaces it, which is how the refused-token test switches tokens on a live dashboard.
     */
    private fun login(token: String) {
        val prefs = UserPrefs(app, "PREF_USER")
        prefs.sharedPrefs.edit().putString(prefs.keyToken, token).commit()
    }

    /**
     * Launches and settles, so the new screen's first loads have finished before the caller reads
     * it.
     */
    private fun open(intent: Intent): Activity = AppStart.launch(intent).also { AppStart.settle() }

    private fun dashboard() = open(Intent(app, DashBoardActivity::class.java))

    /**
     * Root view of the first fragment of type F; view!! throws if that fragment has no view yet.
     */
    private inline fun <reified F : Fragment> tab(a: Activity): View = fragment<F>(a).view!!

    /**
     * Collects non-blank texts depth first in child order and skips any view that is not shown
     * together with its whole subtree, so hidden icons and buttons never appear; a dialog
     * therefore gives its title, message, then buttons in layout order.
     */
    private fun texts(v: View): List<String> = if (!v.isShown) emptyList() else
        (if (v is TextView && v.text.isNotBlank()) listOf(v.text.toString()) else emptyList()) +
                (if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList())

    private fun row(list: View, id: Int, position: Int): View =
            list.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Takes the newest dialog and fails at once if it is not showing, before any text is compared.
     */
    private fun shownDialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    private fun tap(dialog: Dialog, button: String) {
        // Depth-first search for the first TextView whose text equals button exactly, case
        // included, so "OK" and "Ok" are told apart.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == button) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Searches the dialog window's decor view, so the dialog's own buttons are found; settle
        // afterwards lets a screen started by the click be recorded.
        find(dialog.window!!.decorView)!!.performClick()
        AppStart.settle()
    }

    /**
     * The poll's options are the direct children of llOptions, one row per option in the order
     * they were added.
     */
    private fun pollRows(a: Activity) = a.findViewById<LinearLayout>(R.id.llOptions).let { ll -> (0 until ll.childCount).map { ll.getChildAt(it) } }

    /**
     * Picks the row whose first shown text is the option name; first throws if no row matches.
     */
    private fun pollOption(a: Activity, text: String) = pollRows(a).first { texts(it).first() == text }

    /** Pulls a tab's list down: its SwipeRefreshLayout spins and calls the fragment, its listener. */
    private inline fun <reified F : Fragment> pull(a: Activity, swipeId: Int): SwipeRefreshLayout {
        val fragment = (a as AppCompatActivity).supportFragmentManager.fragments.first { it is F }
        val swipe = fragment.view!!.findViewById<SwipeRefreshLayout>(swipeId)
        // The spinner is turned on by hand, as a finger pull would, so a later isRefreshing of
        // false shows that the fragment itself stopped it.
        swipe.isRefreshing = true
        (fragment as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppStart.settle()
        return swipe
    }

    /**
     * Takes the next intent the activity asked to start; each call consumes one, and null means
     * none is left.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    private inline fun <reified F : Fragment> fragment(a: Activity): F =
            (a as AppCompatActivity).supportFragmentManager.fragments.first { it is F } as F

    /** One of a fragment's request listeners, to hand it an answer that the stand-in server doesn't give. */
    private fun listener(f: Fragment, name: String) =
            f.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(f) as ResponseListener

    /**
     * Turns the spinner on and returns it, so a case that follows can check that the answer turned
     * it off.
     */
    private fun spin(f: Fragment, swipeId: Int) = f.view!!.findViewById<SwipeRefreshLayout>(swipeId).also { it.isRefreshing = true }

    /**
     * Whole request lines, method and body included, that contain path, in the order they were
     * sent.
     */
    private fun requested(path: String) = ApiServer.requests().filter { it.contains(path) }

    @Test
    fun hairTypesTabShowsSliderHairTypesAndPollAndKeepsTheSliderForTheNextStart() {
        val dash = dashboard()
        val shown = AppStart.visibleTexts(dash)
        assertTrue(shown.containsAll(listOf("Who will win Miss Nepal 2019?", "Contestant 3", "Contestant 7", "Contestant 12",
                "Dry Hair", "Hair that lacks moisture and looks dull.", "Oily Hair", "Scalp that produces extra sebum.")))
        val slider = dash.findViewById<SliderLayout>(R.id.mainSliderLayout)
        assertTrue(dash.findViewById<View>(R.id.clMainSlider).isShown)
        assertEquals(3, (slider.getChildAt(0) as ViewPager).adapter!!.count)
        // The slider answer is stored in PREF_CONTENT as received, titles included, so a later
        // start can show it without the network.
        assertTrue(UserPrefs(app, "PREF_CONTENT").getSlider().contains("Miss Nepal 2019 auditions open"))

        // Pull to refresh fetches the three lists again and stops the spinner.
        val swipe = pull<HairTypeFragment>(dash, R.id.hairTypeSwipeRefreshLayout)
        // Each count is 2: the first load plus the refresh, since setUp cleared the log.
        assertEquals(2, requested("/api/hairtype/get-all").size)
        assertEquals(2, requested("/api/get-slider").size)
        assertFalse(swipe.isRefreshing)
        assertEquals(3, (slider.getChildAt(0) as ViewPager).adapter!!.count) // same slider: not added twice

        assertTrue(dash.findViewById<View>(R.id.ivEveningShow).isShown)
        dash.findViewById<View>(R.id.ivEveningShow).performClick()
        assertEquals(EveningAtSixActivity::class.java.name, started(dash).component!!.className)

        // A kept slider that the server has since changed gives way to the server's, not added to.
        UserPrefs(app, "PREF_CONTENT").setSlider("""{"success":true,"data":[{"image_url":"https://api.example/images/old.png","title":"Old","url":false}]}""")
        // The stored slider has one item, yet the new dashboard shows three, not four, so the
        // server's answer replaced the stored one.
        assertEquals(3, (dashboard().findViewById<SliderLayout>(R.id.mainSliderLayout).getChildAt(0) as ViewPager).adapter!!.count)

        // A second start without a network shows the slider kept from the first.
        ApiServer.reset()
        // A null active network makes the app act offline, so it sends no slider request and shows
        // the stored copy.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val again = dashboard()
        assertTrue(again.findViewById<View>(R.id.clMainSlider).isShown)
        assertEquals(3, (again.findViewById<SliderLayout>(R.id.mainSliderLayout).getChildAt(0) as ViewPager).adapter!!.count)
        assertTrue(requested("/api/get-slider").isEmpty())
    }

    @Test
    fun leavingTheDashboardWhileItsTabsReloadDoesNothing() {
        // buildActivity keeps the controller, so the lifecycle can be driven to destroy by hand
        // while answers are still queued.
        val controller = Robolectric.buildActivity(DashBoardActivity::class.java, Intent(app, DashBoardActivity::class.java)).setup()
        AppStart.settle()
        val fragments = controller.get().supportFragmentManager.fragments
        ApiServer.reset()
        // Every tab is pulled, and the dashboard is closed before the answers arrive.
        fragments.forEach { (it as? SwipeRefreshLayout.OnRefreshListener)?.onRefresh() }
        // Destroyed before settle delivers the answers, so they reach fragments of a closed
        // screen; the test passes as long as nothing throws.
        controller.pause().stop().destroy()
        AppStart.settle()
        // Seven requests show that every refresh had been sent before the dashboard closed.
        assertEquals(7, ApiServer.requests().size)
        // So is the answer to a vote.
        HairTypeFragment.Companion.PollAnswerCallback(fragments.first { it is HairTypeFragment } as HairTypeFragment)
                .onSuccess("""{"success":true,"votes":{"type":"poll","answered":true,"answer":2,"options":[]}}""")
    }

    @Test
    fun answersThatLackAKeyAreEmptyOrFailStopTheSpinnerAndLeaveTheListsRight() {
        val dash = dashboard()
        // Get Inspired: a whole item then one lacking its image shows the whole one; an empty list
        // empties it; a failed request stops the spinner too.
        val inspired = fragment<GetInspiredFragment>(dash)
        // Reads the first text of each row view the list has attached, that is, what is drawn
        // rather than the adapter's count.
        fun shown() = inspired.view!!.findViewById<RecyclerView>(R.id.rvGetInspired).let { l -> (0 until l.childCount).map { texts(l.getChildAt(it)).first() } }
        var swipe = spin(inspired, R.id.getInspiredSwipeRefresh)
        // The second item lacks its image and other keys; only the complete first item is shown.
        listener(inspired, "apiCallback").onSuccess("""{"success":true,"data":[{"id":8,"title":"Sleek Bob","description":"Short and straight.",""" +
                """"image":"https://api.example/images/bob.png","video_code":"null"},{"id":9,"title":"Half Braid"}]}""")
        // settle lets the fragment's posted UI update run before the rows are read.
        AppStart.settle()
        assertEquals(listOf("Sleek Bob"), shown())
        assertFalse(swipe.isRefreshing)
        swipe = spin(inspired, R.id.getInspiredSwipeRefresh)
        listener(inspired, "apiCallback").onSuccess("""{"success":true,"data":[]}""")
        AppStart.settle()
        assertEquals(emptyList<String>(), shown())
        assertFalse(swipe.isRefreshing)
        swipe = spin(inspired, R.id.getInspiredSwipeRefresh)
        // The spinner is checked without settle, so the error path stops it at once.
        listener(inspired, "apiCallback").onError("Error: Something went wrong")
        assertFalse(swipe.isRefreshing)

        // Hair styles and remedies: an item lacking its image stops the spinner; tips lacking it stay as they were.
        val lacksImage = """{"success":true,"data":[{"id":9,"title":"Half Braid","description":"No image"}]}"""
        val styles = fragment<HairStylesFragment>(dash)
        swipe = spin(styles, R.id.hairStyleSwipeRefresh)
        // The styles answer lacks the image key, yet the spinner must still stop.
        listener(styles, "styleCallback").onSuccess(lacksImage)
        assertFalse(swipe.isRefreshing)
        val remedies = fragment<RemediesFragment>(dash)
        swipe = spin(remedies, R.id.remediesSwipeRefresh)
        listener(remedies, "remediesListener").onSuccess(lacksImage)
        assertFalse(swipe.isRefreshing)
        listener(remedies, "tipsListener").onSuccess(lacksImage)
        // The tips list keeps its 3 rows from the first load, so an answer lacking images changes
        // nothing there.
        assertEquals(3, remedies.view!!.findViewById<RecyclerView>(R.id.rvTips).adapter!!.itemCount)

        // A saved vote whose answer lacks the votes leaves the poll as it was.
        HairTypeFragment.Companion.PollAnswerCallback(fragment<HairTypeFragment>(dash))
                .onSuccess("""{"success":true,"message":"Thank you for your response."}""")
        // The poll keeps its three option names, with no percentage rows added.
        assertEquals(listOf("Contestant 3", "Contestant 7", "Contestant 12"), pollRows(dash).flatMap { texts(it) })
    }

    @Test
    fun pollVoteAsksToLogInWithoutTokenAndShowsPercentagesOnceVoted() {
        var dash = dashboard()
        // Tapping an option while signed out opens a login dialog and sends no vote.
        pollOption(dash, "Contestant 7").performClick()
        AppStart.settle()
        val dialog = shownDialog()
        // Title, message, then the negative and positive buttons, in layout order.
        assertEquals(listOf("LOGIN", "Please login to continue", "Cancel", "OK"), texts(dialog.window!!.decorView))
        assertTrue(requested("question/save").isEmpty())
        tap(dialog, "OK")
        val login = open(started(dash))
        assertTrue(login is LoginActivity)

        // A new visitor signs in with Google and comes back to the dashboard, where the poll is still open.
        login.findViewById<View>(R.id.llGoogle).performClick()
        // receiveResult hands the Google sign-in result back to the login screen, which then
        // starts the dashboard.
        shadowOf(login).receiveResult(started(login), Activity.RESULT_OK, GoogleSignIn.resultFor("g-chandra", "Chandra Rai", "chandra@example.com"))
        AppStart.settle()
        dash = open(started(login))
        pollOption(dash, "Contestant 7").performClick()
        AppStart.settle()
        // The vote posts the option's answer value "2" with question id 1 as JSON.
        assertEquals(listOf("POST https://api.example/api/question/save {\"answer\":\"2\",\"question_id\":1}"), requested("question/save"))
        // Each row shows its option name and then its share; the shares add up to 100.
        val percentages = listOf("Contestant 3", "33 %", "Contestant 7", "67 %", "Contestant 12", "0 %")
        assertEquals(percentages, pollRows(dash).flatMap { texts(it) })

        // The next start reads the answered poll from the server: the same percentages, the own choice in the theme colour.
        val again = dashboard()
        assertEquals(percentages, pollRows(again).flatMap { texts(it) })
        val theme = ContextCompat.getColor(app, R.color.theme_color)
        // Only the row of the chosen option, the second one, is coloured with the theme colour.
        assertEquals(listOf(false, true, false), pollRows(again).map { it.findViewById<TextView>(R.id.tvOption).currentTextColor == theme })
    }

    @Test
    fun hairTypeRowOpensItsDetailWithRemediesTipsAndStylesTabs() {
        val dash = dashboard()
        // Row 1 is the second hair type; its slug goes into the get-by-hairtype path shown below.
        row(tab<HairTypeFragment>(dash), R.id.rvHairTypeList, 1).performClick()
        val detail = open(started(dash))
        assertTrue(detail is HairTypesActivity)
        assertEquals(listOf("GET https://api.example/api/hairtype/get-by-hairtype/damaged-hair"), requested("get-by-hairtype"))
        val shown = AppStart.visibleTexts(detail)
        assertTrue(shown.containsAll(listOf("Hair Type", "Remedies/Tips", "Hair Styles", "Damaged Hair",
                "Split ends and breakage from heat and colour.")))
        // Remedies and tips of this hair type share one list; the styles tab holds its styles only.
        val remedies = tab<RemediesFragment>(detail)
        // Remedies come first, then tips, all in one list of exactly three rows.
        assertEquals(listOf("Coconut Oil Mask", "Egg and Yogurt Pack", "Avoid Daily Heat"),
                (0 until 3).map { texts(row(remedies, R.id.rvRemedies, it)).first() })
        assertEquals(3, remedies.findViewById<RecyclerView>(R.id.rvRemedies).adapter!!.itemCount)
        // The tab's saved arguments keep each remedy's video thumbnail.
        val remedyArgs = fragment<RemediesFragment>(detail).arguments!!
        // After a trip through a Parcel, the first remedy's nickname field still holds its video
        // thumbnail address.
        assertEquals("https://api.example/images/coconut-oil-mask-thumb.png",
                parcelled(remedyArgs.getParcelableArrayList<Contestant2>("REMEDIES")!![0]).nickname)
        val styles = texts(tab<HairStylesFragment>(detail))
        // Side Braid belongs to another hair type, so it is absent from this one's styles.
        assertTrue(styles.containsAll(listOf("Beach Waves", "Sleek Ponytail")) && "Side Braid" !in styles)
    }

    @Test
    fun remedyRowOpensItsDetailAndPlaysItsVideo() {
        val dash = dashboard()
        val remedies = tab<RemediesFragment>(dash)
        assertTrue(texts(remedies).containsAll(listOf("Coconut Oil Mask", "Aloe Vera Gel", "Egg and Yogurt Pack", "Tips",
                "Rinse With Cool Water", "Avoid Daily Heat", "Wash Every Other Day")))

        // A remedy row opens GetInspiredDetailActivity with its title and description.
        row(remedies, R.id.rvRemedies, 0).performClick()
        val detail = open(started(dash))
        assertTrue(detail is GetInspiredDetailActivity)
        assertTrue(AppStart.visibleTexts(detail).containsAll(listOf("Coconut Oil Mask", "Warm coconut oil left on for an hour.")))
        // The play button opens the player, and its WebView loads this remedy's embed page.
        detail.findViewById<View>(R.id.btnPlayVideo).performClick()
        val player = open(started(detail))
        assertEquals("https://www.youtube.com/embed/Rm4bN7xQ2sE", shadowOf(player.findViewById<WebView>(R.id.wvVideoPlayer)).lastLoadedUrl)

        // A tip without a video code ("null") offers no player.
        row(remedies, R.id.rvTips, 0).performClick()
        val tip = open(started(dash))
        assertTrue(AppStart.visibleTexts(tip).containsAll(listOf("Rinse With Cool Water", "Cool water seals the cuticle.")))
        // A tip whose video code is "null" hides the play button.
        assertFalse(tip.findViewById<View>(R.id.btnPlayVideo).isShown)
    }

    @Test
    fun hairStyleRowsOpenThePlayerOrTheDetail() {
        val dash = dashboard()
        val styles = tab<HairStylesFragment>(dash)
        assertEquals(listOf("Side Braid", "Messy Bun", "Beach Waves", "Sleek Ponytail"),
                (0 until 4).map { texts(row(styles, R.id.rvhairStyles, it)).first() })

        // The first style has a video code, so its row opens VideoPlayerActivity directly; the
        // second has none and opens the detail screen without a play button.
        row(styles, R.id.rvhairStyles, 0).performClick()
        val player = open(started(dash))
        assertTrue(player is VideoPlayerActivity)
        assertTrue(AppStart.visibleTexts(player).containsAll(listOf("Side Braid", "A loose braid swept over one shoulder.")))
        assertEquals("https://www.youtube.com/embed/yTx3q9Lb0aA", shadowOf(player.findViewById<WebView>(R.id.wvVideoPlayer)).lastLoadedUrl)

        row(styles, R.id.rvhairStyles, 1).performClick()
        val intent = started(dash)
        assertEquals(GetInspiredDetailActivity::class.java.name, intent.component!!.className)
        val detail = open(intent)
        assertTrue(AppStart.visibleTexts(detail).containsAll(listOf("Messy Bun", "A quick bun for busy mornings.")))
        assertFalse(detail.findViewById<View>(R.id.btnPlayVideo).isShown)
    }

    @Test
    fun favouritesNeedALoginAndAreSavedForTheNextLoad() {
        var dash = dashboard()
        // The empty-heart view of row 1, tapped while signed out, asks the user to log in and
        // sends nothing.
        row(tab<HairStylesFragment>(dash), R.id.rvhairStyles, 1).findViewById<View>(R.id.ivUnFavourite).performClick()
        AppStart.settle()
        val dialog = shownDialog()
        assertEquals(listOf("Please Login", "Login is required to add favourites", "Not now", "OK"), texts(dialog.window!!.decorView))
        assertTrue(requested("favourite/save").isEmpty())
        tap(dialog, "OK")
        assertEquals(LoginActivity::class.java.name, started(dash).component!!.className)

        // Anita has Side Braid among her favourites: she adds Messy Bun and removes Side Braid.
        login("seed-token-anita")
        dash = dashboard()
        var styles = tab<HairStylesFragment>(dash)
        // A shown ivVideoFavourite on row 0 means Side Braid comes back already marked as a
        // favourite.
        assertTrue(row(styles, R.id.rvhairStyles, 0).findViewById<View>(R.id.ivVideoFavourite).isShown)
        row(styles, R.id.rvhairStyles, 1).findViewById<View>(R.id.ivUnFavourite).performClick()
        // The toast appears as soon as the icon is tapped; the posts arrive after settle, one per
        // tap, in tap order.
        assertEquals("Messy Bun added to favourites", ShadowToast.getTextOfLatestToast())
        row(styles, R.id.rvhairStyles, 0).findViewById<View>(R.id.ivVideoFavourite).performClick()
        assertEquals("Side Braid removed from favourites", ShadowToast.getTextOfLatestToast())
        AppStart.settle()
        assertEquals(listOf("POST https://backend.example/api/favourite/save {\"id\":\"102\",\"favourite\":true}",
                "POST https://backend.example/api/favourite/save {\"id\":\"101\",\"favourite\":false}"), requested("favourite/save"))

        styles = tab<HairStylesFragment>(dashboard())
        // After a reload the marked and unmarked icons have swapped, so the saved state comes back
        // from the server.
        assertTrue(row(styles, R.id.rvhairStyles, 0).findViewById<View>(R.id.ivVideoUnFavourite).isShown)
        assertTrue(row(styles, R.id.rvhairStyles, 1).findViewById<View>(R.id.ivFavourite).isShown)
    }

    @Test
    fun aTokenTheServerRefusesLeadsBackToTheLogin() {
        login("seed-token-anita")
        val dash = dashboard()
        val styles = tab<HairStylesFragment>(dash)
        // The server forgets the token: the save is refused ("User unauthenticated."), yet the toast was shown.
        login("revoked-token")
        // The dashboard loaded with the old token, but this save sends the one just stored, and
        // the server refuses it.
        row(styles, R.id.rvhairStyles, 1).findViewById<View>(R.id.ivUnFavourite).performClick()
        AppStart.settle()
        assertEquals("Messy Bun added to favourites", ShadowToast.getTextOfLatestToast())
        // The refused save still makes exactly one request.
        assertEquals(1, requested("favourite/save").size)

        // Pulling the styles again is refused too; the screen asks to log in, which clears the stored user.
        val swipe = pull<HairStylesFragment>(dash, R.id.hairStyleSwipeRefresh)
        // The refused pull stops the spinner and shows a login dialog; its Ok clears the stored
        // token to an empty string and starts the login screen.
        assertFalse(swipe.isRefreshing)
        val dialog = shownDialog()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Please login to Continue", "Ok")))
        tap(dialog, "Ok")
        assertEquals("", UserPrefs(app, "PREF_USER").getToken())
        assertEquals(LoginActivity::class.java.name, started(dash).component!!.className)
    }

    @Test
    fun aJsonAnswerSpreadOverSeveralLinesReachesTheListenerWhole() {
        // A body with newlines checks that GetRequestTask passes the whole body on, newlines
        // included, not just the first line.
        val body = "{\n  \"success\": true,\n  \"data\": []\n}\n"
        // Port 0 lets the system pick a free port, which is read back from server.address for the
        // URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The length header equals the byte count because the body is ASCII.
        server.createContext("/") { ex -> ex.sendResponseHeaders(200, body.length.toLong()); ex.responseBody.use { it.write(body.toByteArray()) } }
        server.start()
        val results = ArrayList<String>()
        try {
            GetRequestTask(object : ResponseListener {
                override fun onStarted(url: String) {}
                override fun onSuccess(result: String) { results.add(result) }
                override fun onError(result: String) { results.add("error: $result") }
            }, "http://127.0.0.1:${server.address.port}/api/hairtype/get-styles").execute()
            AppStart.settle()
        } finally {
            // Stopping in finally frees the port even if the request or settle throws.
            server.stop(0)
        }
        // One success call carrying the exact body, and no error call.
        assertEquals(listOf(body), results)
    }

    @Test
    fun getInspiredListsItsItems() {
        val dash = dashboard()
        val inspired = tab<GetInspiredFragment>(dash)
        val list = inspired.findViewById<RecyclerView>(R.id.rvGetInspired)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("Runway Curls", "Curls from the Miss Nepal finale."), texts(row(inspired, R.id.rvGetInspired, 0)))
        // Row 2 has no view holder until it is scrolled into view, so the list scrolls before row
        // reads it.
        list.scrollToPosition(2)
        AppStart.settle()
        assertEquals(listOf("Glossy Blowout", "Volume with a round brush."), texts(row(inspired, R.id.rvGetInspired, 2)))
        // Its rows take taps but open nothing (NewsAdapter's NoOpClickListener).
        row(inspired, R.id.rvGetInspired, 2).performClick()
        // A null next intent means the tap started nothing.
        assertNull(started(dash))
    }

}
