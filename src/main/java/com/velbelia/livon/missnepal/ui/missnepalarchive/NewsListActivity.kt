/*
 * Shows a paged news list: onCreate requests the first page, and scrolling to the last row
 * requests each further page until the server reports the last one. firstPageListener and
 * loadMoreListener parse each JSON response into Contestant items, append them to the shared
 * newsItems list that backs NewsListAdapter, and store the paging state that the scroll listener
 * checks. The loadingMore flag keeps only one extra-page request in flight at a time.
 */
package com.velbelia.livon.missnepal.ui.missnepalarchive

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.NewsListAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.model.Contestant
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.showView
import kotlinx.android.synthetic.main.activity_news_list.*
import org.json.JSONException
import org.json.JSONObject

class NewsListActivity : AppCompatActivity() {

    /**
     * Backing list handed to the adapter; both listeners append to it and then call
     * notifyDataSetChanged, so rows from every page pile up in order.
     */
    val newsItems = ArrayList<Contestant>()

    lateinit var newsAdapter: NewsListAdapter

    /**
     * Both counters start at 0, so currentPage equals lastPage and the scroll listener makes no
     * request until a response sets them.
     */
    var currentPage = 0
    var lastPage = 0
    /**
     * Set only when a response reports currentPage != lastPage, which is the same condition the
     * scroll listener checks before reading it.
     */
    lateinit var nextPageUrl: String
    /**
     * Set after a more-pages request is started and cleared by either result callback, because
     * onScrolled fires many times while the last row stays visible.
     */
    internal var loadingMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_list)

        setSupportActionBar(toolBar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        fetchNews("https://api.pageant-news.example/api/get-news", firstPageListener)
        rvNewsList.addOnScrollListener(scrollListener)

        rvNewsList.setLayoutManager(LinearLayoutManager(this))
        newsAdapter = NewsListAdapter(this, newsItems)
        rvNewsList.setAdapter(newsAdapter)
    }

    /**
     * RecyclerView Listeners
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (isLastItemVisible(recyclerView)) {
                // Example: the first response has current_page 1 and last_page 3, so reaching the
                // bottom fetches page 2 and then page 3; after that both values are 3 and
                // scrolling fetches nothing.
                if (currentPage != lastPage && !loadingMore) {
                    fetchNews(nextPageUrl, loadMoreListener)
                    loadingMore = true
                }
            }
        }
    }

    /**
     * Response Listeners for First Page
     */
    private val firstPageListener = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            "Connecting to :::$urlToConnect".logMessage()
            clProgressbar.showView()

        }

        override fun onSuccess(result: String) {
            clProgressbar.hideView()

            // The placeholder is shown after any successful response, even one with no data.
            newsPlaceHolder.showView()
            try {
                val rootObject = JSONObject(result)
                val dataArray = rootObject.getJSONArray("data")

                // An empty data array leaves the page counters and the list unchanged.
                if (dataArray.length() != 0) {
                    currentPage = rootObject.getInt("current_page")
                    lastPage = rootObject.getInt("last_page")
                    if (currentPage != lastPage) {
                        nextPageUrl = rootObject.getString("next_page_url")
                    }

                    val loopSize = dataArray.length()
                    for (index in 0 until loopSize) {
                        val contestantObject = dataArray.getJSONObject(index)
                        val newsItem = Contestant()
                        // Response keys go into Contestant fields by position: id, title,
                        // description, created_at, image_url and the nested image_urls.thumb fill
                        // position, headline, description, website, summary and nickname.
                        newsItem.position = contestantObject.getInt("id")
                        newsItem.headline = contestantObject.getString("title")
                        newsItem.description = contestantObject.getString("description")
                        newsItem.website = contestantObject.getString("created_at")
                        newsItem.summary = contestantObject.getString("image_url")
                        val thumbUrl = contestantObject.getJSONObject("image_urls").getString("thumb")
                        newsItem.nickname = thumbUrl
                        newsItems.add(newsItem)
                    }
                    newsAdapter.notifyDataSetChanged()
                }
            } catch (e: JSONException) {
                e.toString().logMessage()
                newsAdapter.notifyDataSetChanged()
            }
        }

        override fun onError(error: String) {
            clProgressbar.hideView()
            // Messages that contain "Error" are replaced with a generic text; any other message is
            // shown to the user as received.
            if (!error.contains("Error")) {
                DialogUtils.showMessageDialog(this@NewsListActivity, error, Runnable { })
            } else {
                DialogUtils.showMessageDialog(this@NewsListActivity, "Sorry could't load news.", Runnable { })
            }
        }
    }

    /**
     * Response Listeners for loading more pages
     */
    private val loadMoreListener = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            loadMoreProgressBar.showView()
            "Connecting to :::$urlToConnect".logMessage()
        }

        override fun onSuccess(result: String) {
            loadMoreProgressBar.hideView()
            // Cleared before parsing, so a response that fails to parse still lets the next scroll
            // request a page.
            loadingMore = false
            try {
                val rootObject = JSONObject(result)
                val dataArray = rootObject.getJSONArray("data")

                if (dataArray.length() != 0) {
                    currentPage = rootObject.getInt("current_page")
                    lastPage = rootObject.getInt("last_page")
                    if (currentPage != lastPage) {
                        nextPageUrl = rootObject.getString("next_page_url")
                    }

                    val loopSize = dataArray.length()
                    for (index in 0 until loopSize) {
                        val contestantObject = dataArray.getJSONObject(index)
                        val newsItem = Contestant()
                        newsItem.position = contestantObject.getInt("id")
                        newsItem.headline = contestantObject.getString("title")
                        newsItem.description = contestantObject.getString("description")
                        newsItem.website = contestantObject.getString("created_at")
                        newsItem.summary = contestantObject.getString("image_url")
                        val thumbUrl = contestantObject.getJSONObject("image_urls").getString("thumb")
                        newsItem.nickname = thumbUrl
                        newsItems.add(newsItem)
                    }
                    newsAdapter.notifyDataSetChanged()
                }
            } catch (e: JSONException) {
                e.toString().logMessage()
                newsAdapter.notifyDataSetChanged()
            }
        }

        // Clearing the flag lets the same nextPageUrl be requested again on the next scroll to the
        // bottom.
        override fun onError(error: String) {
            loadingMore = false
            loadMoreProgressBar.hideView()
            if (!error.contains("Error")) {
                DialogUtils.showMessageDialog(this@NewsListActivity, error, Runnable { })
            } else {
                DialogUtils.showMessageDialog(this@NewsListActivity, "Sorry could't load news.", Runnable { })
            }
        }
    }

    /**
     * Helper function to execute network task
     */
    private fun fetchNews(url: String, listener: ResponseListener) {
        // With no network, no request is made and the listener gets no callback, so neither
        // progress bar is shown.
        if (isNetworkAvailable(this@NewsListActivity)) {
            GetRequestTask(listener, url, null).execute()
        } else {
            DialogUtils.showNoInternetDialog(this@NewsListActivity)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    companion object {
        /**
         * Returns true only when the layout manager's last visible position is the adapter's final
         * index. Example: with 10 items, position 9 visible gives true and position 8 gives false.
         * An empty adapter always gives false. The cast requires a LinearLayoutManager.
         */
        fun isLastItemVisible(recyclerView: RecyclerView): Boolean {
            val adapter = recyclerView.adapter!!
            if (adapter.itemCount == 0) {
                return false
            }
            val lastVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            if (lastVisiblePosition != RecyclerView.NO_POSITION && lastVisiblePosition == recyclerView.adapter!!.itemCount - 1) {
                return true
            }
            return false
        }

        /**
         * Passes MainActivity's class together with the string to the two-argument logMessage.
         */
        fun String.logMessage() {
            logMessage(MainActivity::class.java, this)
        }
    }
}
