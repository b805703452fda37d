/*
 * Shows a paged list of videos fetched from a remote JSON API and loads the next page when the
 * user scrolls to the bottom. The first page comes through videosCallback and later pages through
 * loadMoreCallback. Both callbacks append parsed items to the shared videos list, which the
 * adapter displays, and both update currentPage, lastPage and nextPageURL. The scroll listener
 * reads that state together with isLoadingMore to decide whether another request may start.
 */
package com.velbelia.livon.missnepal.ui.missnepalarchive

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.VideoListAdapter
import com.velbelia.livon.missnepal.model.VoteItem
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.showView
import kotlinx.android.synthetic.main.acivity_video_list.*
import org.json.JSONException
import org.json.JSONObject

class VideoListActivity : AppCompatActivity() {
    /**
     * Backing list handed to VideoListAdapter in onCreate; both callbacks only append to it, so
     * pages accumulate in arrival order.
     */
    private val videos = ArrayList<VoteItem>()
    /**
     * Both page numbers stay 0 until a response arrives, and equal values block loading more; e.g.
     * current 1 and last 3 allows a further fetch.
     */
    private var currentPage = 0
    private var lastPage = 0
    /**
     * Assigned only when currentPage differs from lastPage, which is the same condition the scroll
     * listener checks before reading it.
     */
    lateinit var nextPageURL: String
    /**
     * Stops repeated page requests, since onScrolled fires many times while the last row stays
     * visible; loadMoreCallback clears it on success or error.
     */
    private var isLoadingMore = false

    lateinit var videosAdapter: VideoListAdapter


    /**
     * Handles the first page: swaps the main progress bar for the list placeholder, then parses
     * items.
     */
    private val videosCallback = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage(MainActivity::class.java, "Connecting to :::" + urlToConnect)
        }

        override fun onSuccess(response: String) {
            progressBarVideoList.hideView()
            videosPlaceHolder.showView()
            try {
                val responseObj = JSONObject(response)
                val dataArray = responseObj.getJSONArray("data")
                currentPage = responseObj.getInt("current_page")
                lastPage = responseObj.getInt("last_page")
                // On the last page (e.g. current 3, last 3) next_page_url is not read, so the
                // previous URL is kept but never used.
                if (currentPage != lastPage) nextPageURL = responseObj.getString("next_page_url")
                // An empty data array leaves the list as it was and skips the adapter refresh.
                if (dataArray.length() != 0) {

                    for (i in 0 until dataArray.length()) {
                        val videoItem = VoteItem()
                        val jsonObject = dataArray.getJSONObject(i)
                        videoItem.position = jsonObject.getInt("id")
                        videoItem.fullName = jsonObject.getString("title")
                        videoItem.description = jsonObject.getString("description")
                        // JSON keys go into VoteItem fields with different names: video_code into
                        // imageUrl, image_url into subtitle, created_at into badge and id into
                        // position.
                        videoItem.imageUrl = jsonObject.getString("video_code")
                        videoItem.subtitle = jsonObject.getString("image_url")
                        videoItem.badge = jsonObject.getString("created_at")
                        videos.add(videoItem)
                    }
                    videosAdapter.notifyDataSetChanged()
                }


            } catch (e: JSONException) {
                logMessage(MainActivity::class.java, e.toString())
            }
        }

        override fun onError(error: String) {
            progressBarVideoList.hideView()
            // Server messages that contain "Error" are replaced by a generic text; any other
            // message is shown as received.
            if (!error.contains("Error")) {
                DialogUtils.showMessageDialog(this@VideoListActivity, error, Runnable {
                })
            } else DialogUtils.showMessageDialog(this@VideoListActivity,"Sorry could't load Videos.Please try again later.", Runnable {
            })

        }

    }

    /**
     * Handles later pages: it uses the footer progress bar instead of the main one and resets
     * isLoadingMore.
     */
    private val loadMoreCallback = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage(MainActivity::class.java, "Connecting to :::" + urlToConnect)
            loadMoreVideosProgressbar.showView()
        }

        override fun onSuccess(response: String) {
            loadMoreVideosProgressbar.hideView()
            // Cleared before parsing, so a failed parse still lets the next scroll retry.
            isLoadingMore = false
            try {
                val responseObj = JSONObject(response)
                val dataArray = responseObj.getJSONArray("data")
                currentPage = responseObj.getInt("current_page")
                lastPage = responseObj.getInt("last_page")
                if (currentPage != lastPage) nextPageURL = responseObj.getString("next_page_url")
                if (dataArray.length() != 0) {
                    for (i in 0 until dataArray.length()) {
                        val videoItem = VoteItem()
                        val jsonObject = dataArray.getJSONObject(i)
                        videoItem.position = jsonObject.getInt("id")
                        videoItem.fullName = jsonObject.getString("title")
                        videoItem.description = jsonObject.getString("description")
                        videoItem.imageUrl = jsonObject.getString("video_code")
                        videoItem.subtitle = jsonObject.getString("image_url")
                        videoItem.badge = jsonObject.getString("created_at")
                        videos.add(videoItem)
                    }
                    videosAdapter.notifyDataSetChanged()
                }


            } catch (e: JSONException) {
                logMessage(MainActivity::class.java, e.toString())
            }
        }

        override fun onError(error: String) {
            isLoadingMore = false
            loadMoreVideosProgressbar.hideView()
            if (!error.contains("Error")) {
                DialogUtils.showMessageDialog(this@VideoListActivity, error, Runnable {
                })
            } else DialogUtils.showMessageDialog(this@VideoListActivity,"Sorry could't load Videos.Please try again later.", Runnable {
            })

        }

    }



    /**
     * videosAdapter is lateinit and read by both callbacks, so it must be assigned before a
     * response is delivered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acivity_video_list)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        fetchVideos("https://clients.appvendor.example/pageant/api/get-video", videosCallback)
        rvVideoList.addOnScrollListener(scrollListener)
        rvVideoList.layoutManager = LinearLayoutManager(this)
        // The adapter wraps the same videos list the callbacks fill, which is why
        // notifyDataSetChanged alone is enough to show new items.
        val firstAdapter = VideoListAdapter(this, videos)
        rvVideoList.adapter = firstAdapter
        videosAdapter = firstAdapter
    }


    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // detect for bottom
            if (isLastItemVisible(recyclerView) && currentPage != lastPage && !isLoadingMore) {
                fetchVideos(nextPageURL, loadMoreCallback)
                isLoadingMore = true
            }
        }

    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * When offline, a dialog is shown and the listener is never called.
     */
    private fun fetchVideos(url: String, listener: ResponseListener) {
        if (isNetworkAvailable(this))
            GetRequestTask(listener, url).execute()
        else DialogUtils.showNoInternetDialog(this)
    }

    companion object {
        /**
         * Returns true only when the last adapter position is visible; e.g. 10 items and last
         * visible position 9 gives true. The cast needs the LinearLayoutManager set in onCreate.
         */
        private fun isLastItemVisible(recyclerView: RecyclerView): Boolean {
            val adapter = recyclerView.adapter
            var lastItemVisible = false
            if (adapter!!.itemCount == 0) {
                lastItemVisible = false
            } else {
                val lastItemPosition = (recyclerView.layoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition()
                if (lastItemPosition != RecyclerView.NO_POSITION && lastItemPosition == recyclerView.adapter!!.itemCount - 1)
                    lastItemVisible = true
            }
            return lastItemVisible
        }

    }

}
