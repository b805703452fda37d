/*
 * Drives the Miss Nepal archive screens, the saloon detail screen and the push messaging service
 * through Robolectric, and checks both what each screen shows and the request log that ApiServer
 * keeps. Every test starts from setUp, which boots the app and clears ApiServer, so request counts
 * begin at zero. Screens are chained: a click records an intent on the current activity's shadow,
 * next launches that intent, and settle lets queued work and server answers finish before any
 * check. Requests are compared by the part that follows a path fragment, so page and offset
 * parameters can be checked directly.
 */
package com.velbelia.livon.missnepal

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import com.velbelia.livon.missnepal.model.Candidate2
import com.velbelia.livon.missnepal.model.Contact
import com.velbelia.livon.missnepal.model.VoteItem
import com.velbelia.livon.missnepal.ui.DailyWinnerListActivity
import com.velbelia.livon.missnepal.ui.DashBoardActivity
import com.velbelia.livon.missnepal.ui.SaloonDetailActivity
import com.velbelia.livon.missnepal.ui.missnepalarchive.HashTagDetailActivity
import com.velbelia.livon.missnepal.ui.missnepalarchive.MainActivity
import com.velbelia.livon.missnepal.ui.missnepalarchive.NewsListActivity
import com.velbelia.livon.missnepal.ui.missnepalarchive.VideoListActivity
import com.velbelia.livon.missnepal.util.AppFireBaseMessagingService
import com.velbelia.livon.missnepal.util.UserPrefs
import org.junit.Assert.assertEquals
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
import stubs.server.ApiServer
import stubs.server.AppStart

/** Miss Nepal archive (hub, news, tags, videos, player), the saloon screen and push messages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ArchiveSaloonPushTest {
    /**
     * A getter, so each use reads the application of the current Robolectric run rather than one
     * captured earlier.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before every test, so each one starts booted with an empty request log; the exact
        // request lists asserted below depend on that.
        AppStart.boot()
        ApiServer.reset()
    }

    /**
     * Lets AppStart finish the screen's queued work and answers, then returns the same activity so
     * calls can be chained.
     */
    private fun settled(activity: Activity) = activity.also { AppStart.settle() }
    /**
     * Adds the single Parcelable extra only when one is given; the tag feed and saloon screens
     * receive their item this way.
     */
    private fun start(cls: Class<*>, extra: Pair<String, android.os.Parcelable>? = null) =
            settled(AppStart.launch(Intent(context, cls).apply { extra?.let { putExtra(it.first, it.second) } }))
    /** Starts the screen that [from] asked for, with the intent it built. */
    private fun next(from: Activity) = settled(AppStart.launch(shadowOf(from).nextStartedActivity))
    private fun texts(activity: Activity) = AppStart.visibleTexts(activity)
    /**
     * Keeps the requests that contain path and returns what follows path in each, in request
     * order; e.g. a request ending in get-news?page=2, filtered by "api/get-news", gives
     * "?page=2", and a first page with no query gives an empty string.
     */
    private fun calls(path: String) = ApiServer.requests().filter { path in it }.map { it.substringAfter(path) }
    /**
     * Only rows that are laid out have a view holder; the !! throws for a position that is not
     * bound.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
    /** One finger drag down to the end of the list: many small scroll steps, no server answer between them. */
    private fun dragToEnd(list: RecyclerView) {
        // 300 steps of 20 pixels move up to 6000 pixels, and settle runs only after the last step,
        // so every step that reaches the end happens before any page answer arrives; a single
        // request per drag is what the later counts check.
        repeat(300) { list.scrollBy(0, 20) }
        AppStart.settle()
    }

    /** The drawer's "Miss Nepal" entry of a signed-in visitor's dashboard. */
    private fun archiveHub(): Activity {
        // commit writes synchronously, so the token and name are already stored when the dashboard
        // starts and reads them as a signed-in user.
        UserPrefs(context, "PREF_USER").run { sharedPrefs.edit().putString(keyToken, "seed-token-anita").putString(keyUsername, "Anita").commit() }
        val dashboard = start(DashBoardActivity::class.java)
        // The user menu opens the drawer, and the Miss Nepal entry inside it records the intent
        // that next then launches.
        dashboard.findViewById<View>(R.id.ivUserMenu).performClick()
        dashboard.findViewById<View>(R.id.clMissNepal).performClick()
        return next(dashboard)
    }

    @Test
    fun archiveHub_newsListToDetail_tagChipOpensTagFeed() {
        val hub = archiveHub()
        // The hub shows items from both its video and news sections on one screen.
        assertTrue(texts(hub).containsAll(listOf("Finale highlights", "Auditions close in Kathmandu", "Top 20 contestants announced")))

        hub.findViewById<View>(R.id.tvSeeAllNews).performClick()
        val list = next(hub)
        assertTrue(texts(list).containsAll(listOf("Auditions close in Kathmandu", "Top 20 contestants announced")))

        // Position 1 is the second row; the detail screen fetches that single item, which shows in
        // the log as the suffix /2.
        row(list.findViewById(R.id.rvNewsList), 1).performClick()
        val detail = next(list)
        assertEquals(listOf("/2"), calls("get-single-news"))
        assertTrue(texts(detail).containsAll(listOf("Top 20 contestants announced", "2019-06-18 10:00:00", "#MissNepal2019", "#Finale")))

        // The child at index 1 is the second chip, #Finale; its feed lists items beyond the ones
        // on this detail screen.
        detail.findViewById<ViewGroup>(R.id.chipGroup).getChildAt(1).performClick()
        val tagFeed = next(detail)
        assertEquals(listOf("/3"), calls("get-tag"))
        assertTrue(texts(tagFeed).containsAll(listOf("#Finale", "Finale highlights", "Top 20 contestants announced", "Finale venue revealed")))
    }

    @Test
    fun archiveHub_videoListLoadsPageTwo_rowPlaysVideo() {
        val hub = archiveHub()
        hub.findViewById<View>(R.id.tvSeeAllVideos).performClick()
        // The hub already sent a get-video request, and it comes first in the log; drop(1) below
        // removes it so only this screen's requests are compared.
        val videos = next(hub)
        // The first page (3 of 5) fits on the screen, so its end is in view and page 2 follows.
        assertEquals(listOf("", "?page=2"), calls("pageant/api/get-video").drop(1))
        // The first visible text and the descriptions containing "from Miss Nepal" are filtered
        // out, leaving the five titles of both pages in order.
        assertEquals(listOf("Finale highlights", "Backstage hair prep", "Talent round", "Interview with the winner", "Grooming week diary"),
                texts(videos).filter { !it.contains("from Miss Nepal") }.drop(1))

        row(videos.findViewById(R.id.rvVideoList), 1).performClick()
        val intent = shadowOf(videos).nextStartedActivity
        // The extra goes through parcelled, so the badge and featured values checked here are the
        // ones that survive a Parcel, as they do on the way to the player.
        val video = parcelled(intent.getParcelableExtra<VoteItem>("VIDEO_DETAIL")!!)
        assertEquals(listOf("2019-06-17 18:30:00", false), listOf(video.badge, video.featured))
        val player = settled(AppStart.launch(intent))
        assertEquals(listOf("Backstage hair prep", "Backstage hair prep from Miss Nepal 2019."), texts(player).drop(1))
        // lastLoadedUrl is the WebView's most recent load, an embed page for this video's code.
        assertEquals("https://www.youtube.com/embed/Vb2aCkStAg2", shadowOf(player.findViewById<WebView>(R.id.wvVideoPlayer)).lastLoadedUrl)
    }

    /** A short screen, so that every page is reached by dragging, and each drag scrolls past the end several times. */
    @Test
    @Config(qualifiers = "w360dp-h280dp-xhdpi")
    fun newsAndVideoPaging_onePageRequestPerDrag_stopsAtLastPage() {
        val news = start(NewsListActivity::class.java).findViewById<RecyclerView>(R.id.rvNewsList)
        assertEquals(3, news.adapter!!.itemCount)
        // Four drags over three pages: once all 7 items are shown, the extra drag must request
        // nothing, so exactly three requests are logged.
        repeat(4) { dragToEnd(news) }
        assertEquals(7, news.adapter!!.itemCount)
        assertEquals(listOf("", "?page=2", "?page=3"), calls("api/get-news"))

        val videos = start(VideoListActivity::class.java).findViewById<RecyclerView>(R.id.rvVideoList)
        assertEquals(3, videos.adapter!!.itemCount)
        // Three drags over two pages; the drag after the fifth item asks for no third page.
        repeat(3) { dragToEnd(videos) }
        assertEquals(5, videos.adapter!!.itemCount)
        assertEquals(listOf("", "?page=2"), calls("api/get-video"))
    }

    @Test
    fun tagFeed_asksNextOffsetUntilAllShown_unknownTagShowsServerMessage() {
        // The id goes into the request path, so id 1 becomes get-tag/1.
        val tag = Contact().apply { id = 1; caption = "MissNepal2019" }
        val feed = start(HashTagDetailActivity::class.java, "HASH_TAG_DETAIL" to tag).findViewById<RecyclerView>(R.id.rvHashTagFeed)
        // The first answer fills 10 rows; the next request asks from offset 10, the count already
        // shown, and adds 2 to make 12; the second drag then requests nothing.
        assertEquals(10, feed.adapter!!.itemCount)
        dragToEnd(feed) // one request for the items after the first 10, however many scroll steps see the end
        assertEquals(12, feed.adapter!!.itemCount)
        dragToEnd(feed)
        assertEquals(listOf("", "?offset=10"), calls("get-tag/1"))

        val gone = Contact().apply { id = 99; caption = "Gone" }
        val empty = start(HashTagDetailActivity::class.java, "HASH_TAG_DETAIL" to gone)
        // An unknown id leaves the list empty and puts the server's message into a dialog, read
        // from the platform's standard message view.
        assertEquals(0, empty.findViewById<RecyclerView>(R.id.rvHashTagFeed).adapter!!.itemCount)
        assertEquals("Tag not found.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun saloonDetail_showsMapTitleAndInlineImage() {
        val saloon = Candidate2().apply {
            name = "Glow Beauty Parlour"
            description = "<p>Open daily.</p><img src=\"https://api.example/images/saloon-1.png\"/><p>Walk-ins welcome.</p>"
        }
        val screen = start(SaloonDetailActivity::class.java, "SALOON_DETAIL" to saloon)
        // The map is taken from the SupportMapFragment in the layout, and its camera target and
        // marker titles are read from it.
        val map = ((screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).map
        assertEquals(LatLng(27.712788, 85.3152779), map.cameraTarget)
        assertEquals(listOf("Sample Beauty Parlour"), map.markers.map { it.title })
        assertTrue(texts(screen).containsAll(listOf("Glow Beauty Parlour")))
        // The HTML description becomes a Spanned: the paragraph texts stay, and the img tag
        // becomes exactly one ImageSpan.
        val description = screen.findViewById<TextView>(R.id.tvSaloonDescription).text as Spanned
        assertTrue(description.toString().contains("Open daily.") && description.toString().contains("Walk-ins welcome."))
        val image = description.getSpans(0, description.length, ImageSpan::class.java).single().drawable
        // current is a BitmapDrawable only once the image fetched from the server has been set
        // into the span's drawable; the GET in the log confirms that fetch.
        assertTrue(image.current is BitmapDrawable)
        assertTrue(ApiServer.requests().contains("GET https://api.example/images/saloon-1.png"))
    }

    @Test
    fun pushMessages_postNotificationsThatOpenTheirScreens_badIdPostsNothing() {
        // setupService creates the service and runs onCreate, so onMessageReceived runs with its
        // context ready.
        val service = Robolectric.setupService(AppFireBaseMessagingService::class.java)
        // Each push is a data map: the type picks the screen a tap opens, the id is read as a
        // number, and the image feeds the big picture.
        fun push(type: String, id: String, title: String) = service.onMessageReceived(RemoteMessage(mapOf(
                "notification_type" to type, "notification_id" to id, "title" to title, "body" to "$title body",
                "image" to "https://api.example/images/gallery.png")))
        push("picture_notification", "5", "New photos")
        push("winner", "6", "Daily winners")
        push("news", "7", "Archive news")
        // A non-numeric id posts no notification, so only three titles appear below.
        push("winner", "not-a-number", "Dropped")

        // Notifications are keyed by title, so each check below reads one message.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
                .associateBy { shadowOf(it).contentTitle.toString() }
        assertEquals(setOf("New photos", "Daily winners", "Archive news"), posted.keys)
        assertEquals("Daily winners body", shadowOf(posted["Daily winners"]).contentText.toString())
        assertTrue(shadowOf(posted["New photos"]).bigPicture != null)
        // savedIntent is the intent wrapped in the notification's PendingIntent, that is, what a
        // tap would start.
        fun tap(title: String) = shadowOf(posted[title]!!.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap("New photos").component!!.className)
        assertEquals(MainActivity::class.java.name, tap("Archive news").component!!.className)
        assertEquals(DailyWinnerListActivity::class.java.name, tap("Daily winners").component!!.className)

        // Launching the wrapped intents shows that each one opens a working screen with its
        // content.
        val winners = settled(AppStart.launch(tap("Daily winners")))
        assertTrue(texts(winners).containsAll(listOf("Sita Rai", "Puja Thapa", "Asha Karki")))
        val hub = settled(AppStart.launch(tap("Archive news")))
        assertTrue(texts(hub).contains("Finale highlights"))
    }
}
