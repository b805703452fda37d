/*
 * Binds two RecyclerViews once in onCreate, each to an adapter over a list this activity owns. Two
 * independent GET tasks then fill those lists; each listener appends the parsed rows and notifies
 * its own adapter. The responses can arrive in any order because they touch separate lists.
 * Without a network neither task starts and both lists stay empty. The "see all" links open the
 * full list screens.
 */
package com.velbelia.livon.missnepal.ui.missnepalarchive

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.NewsAdapter2
import com.velbelia.livon.missnepal.adapters.VideosAdapter
import com.velbelia.livon.missnepal.model.Contestant
import com.velbelia.livon.missnepal.model.VoteItem
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.openActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * The Miss Nepal archive hub: the first page of videos and of news, each with a link to its full
 * list.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Handed to the adapters by reference, so appending here and then notifying is how rows
     * appear.
     */
    private val newsItems = ArrayList<Contestant>()
    private val videos = ArrayList<VoteItem>()
    private lateinit var newsAdapter: NewsAdapter2
    private lateinit var videosAdapter: VideosAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archive_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Miss Nepal"

        newsAdapter = NewsAdapter2(this, newsItems)
        findViewById<RecyclerView>(R.id.rvNews).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            // Turns off nested scrolling for the news list, so it sends no nested scroll events to
            // a parent.
            isNestedScrollingEnabled = false
            adapter = newsAdapter
        }
        videosAdapter = VideosAdapter(this, videos)
        findViewById<RecyclerView>(R.id.rvVideos).apply {
            // The horizontal LinearLayoutManager makes the video row scroll sideways, unlike the
            // vertical news list.
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = videosAdapter
        }
        findViewById<View>(R.id.tvSeeAllNews).setOnClickListener { openActivity(NewsListActivity::class.java) }
        findViewById<View>(R.id.tvSeeAllVideos).setOnClickListener { openActivity(VideoListActivity::class.java) }

        if (isNetworkAvailable(this)) {
            GetRequestTask(videosListener, "https://clients.appvendor.example/pageant/api/get-video").execute()
            // Each task has its own listener, so the two responses never share parsing or error
            // handling.
            GetRequestTask(newsListener, "https://api.pageant-news.example/api/get-news").execute()
        } else {
            DialogUtils.showNoInternetDialog(this)
        }
    }

    private val newsListener = object : ResponseListener {
        override fun onStarted(url: String) = log("Connecting to :::$url")

        override fun onSuccess(result: String) {
            try {
                val dataArray = JSONObject(result).getJSONArray("data")
                // Rows are only appended; nothing here clears the list before parsing.
                for (i in 0 until dataArray.length()) {
                    val json = dataArray.getJSONObject(i)
                    // Same mapping as NewsListActivity: website holds the date, summary the image.
                    newsItems.add(Contestant().apply {
                        position = json.getInt("id")
                        headline = json.getString("title")
                        description = json.getString("description")
                        website = json.getString("created_at")
                        summary = json.getString("image_url")
                        // image_urls must be an object with a thumb string. If it is not, the
                        // JSONException stops parsing at this row, the earlier rows are kept, and
                        // the adapter is still notified.
                        nickname = json.getJSONObject("image_urls").getString("thumb")
                    })
                }
            } catch (e: JSONException) {
                log(e.toString())
            }
            // Runs after the try, so partial results from a failed parse are still shown.
            newsAdapter.notifyDataSetChanged()
        }

        // Shares showError with the videos listener; only the fallback text differs.
        override fun onError(result: String) = showError(result, "Sorry could't load news.")
    }

    private val videosListener = object : ResponseListener {
        override fun onStarted(url: String) = log("Connecting to :::$url")

        override fun onSuccess(result: String) {
            try {
                val dataArray = JSONObject(result).getJSONArray("data")
                for (i in 0 until dataArray.length()) {
                    val json = dataArray.getJSONObject(i)
                    // Same mapping as VideoListActivity: imageUrl holds the video code, subtitle
                    // the thumbnail and badge the date.
                    videos.add(VoteItem().apply {
                        position = json.getInt("id")
                        fullName = json.getString("title")
                        description = json.getString("description")
                        imageUrl = json.getString("video_code")
                        subtitle = json.getString("image_url")
                        badge = json.getString("created_at")
                    })
                }
            } catch (e: JSONException) {
                log(e.toString())
            }
            videosAdapter.notifyDataSetChanged()
        }

        override fun onError(result: String) = showError(result, "Sorry could't load Videos.Please try again later.")
    }

    private fun showError(error: String, fallback: String) {
        // If the error text contains "Error", the fixed fallback is shown; otherwise the text
        // itself is shown, such as a server message without that word. The empty Runnable means
        // dismissing does nothing more.
        DialogUtils.showMessageDialog(this, if (error.contains("Error")) fallback else error, Runnable { })
    }

    /**
     * Tags messages with this activity's class.
     */
    private fun log(message: String) = logMessage(javaClass, message)

    /**
     * Up in the toolbar behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
