/*
 * Shows a scrolling feed of items for one tag, taken from the launching intent under
 * "HASH_TAG_DETAIL". onCreate requests the first page and binds feedItems to the adapter. The
 * scroll listener requests further pages by offset when the last row is visible. Both requests
 * report to one shared responseCallback, which parses the JSON and appends to that same list. The
 * loadingMore and loadMoreShown flags are shared between the listener and the callback.
 */
package com.velbelia.livon.missnepal.ui.missnepalarchive

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.HashTagFeedAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.model.Contact
import com.velbelia.livon.missnepal.model.Profile
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.isVisible
import com.velbelia.livon.missnepal.util.showView
import kotlinx.android.synthetic.main.activity_hashtag_detail.*
import org.json.JSONException
import org.json.JSONObject

class HashTagDetailActivity: AppCompatActivity(){
    /**
     * The adapter holds this same list, so rows appended by the callback appear after
     * notifyDataSetChanged. Nothing here clears it, so pages accumulate.
     */
    var feedItems = ArrayList<Profile>()
    lateinit var hashTagDTO: Contact
    /**
     * Set to true by the first scroll-triggered load and never reset. After that, onStarted shows
     * the bottom progress bar, which the initial load never shows.
     */
    private var loadMoreShown = false
    private var displayedItem: Int = 0
    private var totalItem: Int = 0
    lateinit var hashTagFeedAdapter: HashTagFeedAdapter
    private var offset: Int = 0
    private var loadingMore = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hashtag_detail)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The request URLs and the title both read this object, so it must be assigned before
        // either runs.
        hashTagDTO = intent.getParcelableExtra<Contact>("HASH_TAG_DETAIL")
        if (isNetworkAvailable(this)) {
            val url = "https://clients.example/app/api/get-tag/" + hashTagDTO.id
            GetRequestTask(responseCallback, url).execute()
        } else
            DialogUtils.showNoInternetDialog(this)
        tvTitle.setText("#" + hashTagDTO.caption)
        rvHashTagFeed.setLayoutManager(LinearLayoutManager(this))
        hashTagFeedAdapter = HashTagFeedAdapter(this, feedItems)
        rvHashTagFeed.setAdapter(hashTagFeedAdapter)
        rvHashTagFeed.addOnScrollListener(scrollListener)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The initial request and every load-more request use this one listener, so each response
     * takes the same parsing and appending path.
     */
    private val responseCallback = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage("connecting to :" + urlToConnect)

            if (loadMoreShown) {
                progressBarLoadMore.showView()
            }
        }

        override fun onSuccess(response: String) {
            // Cleared on both success and error, so the scroll listener can ask for the next page
            // once any answer arrives.
            loadingMore = false
            progressBarHashTagFeed.hideView()
            if (progressBarLoadMore.isVisible()) progressBarLoadMore.hideView()
            val jsonResponse: JSONObject
            try {
                jsonResponse = JSONObject(response)
                // A missing key throws JSONException, which is caught below and only logged.
                val data: JSONObject = jsonResponse.getJSONObject("data")
                // totalItem is the server's content_count, and displayedItem counts the items
                // received so far. For example, a 10-item page with content_count 25 allows more
                // loading, because 10 < 25.
                totalItem = data.getInt("content_count")
                val profileArray = data.getJSONArray("content")
                // Raised by the full array length before any element is parsed, so it counts every
                // element even if a later one fails.
                displayedItem += profileArray.length()
                for (i in 0 until profileArray.length()) {
                    val profileJSONObject = profileArray.getJSONObject(i)
                    val profileDTO = Profile()
                    profileDTO.id = profileJSONObject.getInt("id")
                    profileDTO.headline = profileJSONObject.getString("title")
                    profileDTO.description = profileJSONObject.getString("description")
                    profileDTO.date = profileJSONObject.getString("created_at")
                    // Server keys go into differently named Profile fields: image_url is stored in
                    // location and slug in category.
                    profileDTO.location = profileJSONObject.getString("image_url")
                    profileDTO.category = profileJSONObject.getString("slug")
                    // The presence of video_code decides the type. With it, the item is "video"
                    // and the code is stored in author; without it, the item is "news".
                    if (profileJSONObject.has("video_code")) {
                        profileDTO.author = profileJSONObject.getString("video_code")
                        profileDTO.type = "video"
                    } else profileDTO.type = "news"

                    feedItems.add(profileDTO)
                }
                // Refreshes the whole list rather than only the appended range.
                hashTagFeedAdapter.notifyDataSetChanged()
            } catch (je: JSONException) {
                logMessage(je.toString())
            }
        }

        override fun onError(error: String) {
            loadingMore = false
            progressBarHashTagFeed.hideView()
            if (progressBarLoadMore.isVisible()) progressBarLoadMore.hideView()
            // Messages without the substring "Error" are shown as they are. For example, "Error
            // 500" contains it and is replaced by the fixed text.
            if (!error.contains("Error"))
                DialogUtils.showMessageDialog(this@HashTagDetailActivity, error, Runnable { })
            else
                DialogUtils.showMessageDialog(this@HashTagDetailActivity, "No trending topics right now.", Runnable { })
        }

    }

    /**
     * Returns true only when the adapter's last position is the last visible one. For example,
     * with 10 items and position 9 visible it returns true. It returns false for an empty adapter
     * or when nothing is visible.
     */
    private fun isLastItemVisible(recyclerView: RecyclerView): Boolean {
        val adapter = recyclerView.adapter
        val totalItemCount = adapter!!.getItemCount()

        if (totalItemCount == 0) {
            return false
        }

        val lastVisibleItemPosition: Int

        val layoutManager = recyclerView.layoutManager
        // The cast requires a LinearLayoutManager, which onCreate installs.
        lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
            return false
        }

        val lastItem = recyclerView.adapter!!.itemCount - 1
        if (lastVisibleItemPosition == lastItem) {
            return true
        }

        return false
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // An onScrolled call that meets these conditions raises offset by 10 and starts a
            // request; loadingMore holds back further calls until that request answers.
            if (isLastItemVisible(recyclerView)) {
                logMessage("displyedItem::" + displayedItem + " ...totalItem ::" + totalItem)
                if (displayedItem < totalItem && !loadingMore) {
                    // Offset counts the items to skip: the first page is the first 10, so the
                    // first scroll-triggered request asks for offset=10, the next for 20.
                    offset += 10
                    this@HashTagDetailActivity.loadMoreShown = true
                    if (isNetworkAvailable(this@HashTagDetailActivity)) {
                        val url = "https://clients.example/app/api/get-tag/" + hashTagDTO.id + "?offset=" + offset
                        GetRequestTask(responseCallback, url).execute()
                        // Set only when a request is actually started, so with no network the flag
                        // stays false.
                        loadingMore = true
                    } else
                        DialogUtils.showNoInternetDialog(this@HashTagDetailActivity)
                }
            }
        }

        // Adds no behavior beyond the superclass.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    companion object {
        /**
         * Forwards to the utility logger, passing this class so messages are tagged with it.
         */
        fun logMessage(message: String) = com.velbelia.livon.missnepal.util.logMessage(HashTagDetailActivity::class.java, message)
    }
}
