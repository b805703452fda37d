/*
 * Loads a list of inspiration articles from a remote JSON endpoint and shows them in a
 * RecyclerView through NewsAdapter, with pull-to-refresh. onActivityCreated sets up the list and
 * adapter, starts the first request and registers the refresh listener. onRefresh repeats the
 * request, guarded by a flag. Responses arrive in apiCallback, which rebuilds the shared article
 * list in place and notifies the adapter, then stops the refresh spinner. An HTML image getter
 * returns a placeholder drawable at once and fills it with a bitmap that ImageLoadTask downloads
 * in the background.
 */
package com.velbelia.livon.missnepal.ui.hairquiz

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LevelListDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.NewsAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.Article
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import com.velbelia.livon.missnepal.util.requireView

class GetInspiredFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {


    /**
     * These two counts are compared in the scroll listener, and the load-more flag is only set
     * when they differ.
     */
    var previousItemCount = 0
    var currentItemCount = 0
    var isLoadingMore = false
    /**
     * Guards onRefresh so a second swipe does not start another request while one is running;
     * resetRefreshState clears it.
     */
    private var isRefreshing = false

    /**
     * Assigned in onActivityCreated before the first request starts, so the callback can use it
     * without an uninitialized-property exception.
     */
    lateinit var getInspiredAdapter: NewsAdapter
    /**
     * The same list instance is handed to NewsAdapter, so the adapter only sees new data if this
     * list is changed in place and then notified; assigning a new list would leave the adapter on
     * the old one.
     */
    val inspiredItems = ArrayList<Article>()
    // API Response Listener
    private val apiCallback = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage("Connecting to :::$urlToConnect")
        }

        override fun onSuccess(response: String) {
            // A response can arrive after the view is destroyed, and requireView would then throw,
            // so the callback returns early.
            if (view == null) return
            val loaderView = requireView().findViewById<LinearLayout>(R.id.loaderView)
            loaderView.hideView()


            val shimmerLayout = requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)


            shimmerLayout.stopShimmer()

            try {
                // The list is cleared first so a refresh replaces the old items instead of
                // appending to them.
                inspiredItems.clear()
                val mJsonObject = JSONObject(response)
                val mJsonArray = mJsonObject.getJSONArray("data")
                // For example, {"data":[{"id":3,"title":"A",...}]} yields one Article whose
                // position is 3. A missing "data" array or a missing key throws JSONException,
                // which is handled below.
                if (mJsonArray.length() != 0) {
                    var i = 0
                    val len = mJsonArray.length()
                    while (i < len) {
                        val listData = Article()
                        val jsonArticle = mJsonArray.getJSONObject(i)
                        listData.position = jsonArticle.getInt("id")
                        listData.headline = (jsonArticle.getString("title"))
                        listData.description = (jsonArticle.getString("description"))
                        listData.imageUrl=(jsonArticle.getString("image"))
                        listData.thumbnailUrl=(jsonArticle.getString("video_code"))
                        inspiredItems.add(listData)
                        i++
                    }
                }
                // The adapter is notified even when the array is empty, so an empty response
                // clears the list on screen.
                getInspiredAdapter.notifyDataSetChanged()

                resetRefreshState()

            } catch (e: JSONException) {
                logMessage(e.toString())
                getInspiredAdapter.notifyDataSetChanged()
                resetRefreshState()
            }
        }

        override fun onError(error: String) {
            if (view == null) return
            resetRefreshState()
            // Messages containing "Error" are replaced by a generic text; any other message is
            // shown as it is. For example, "Error 500" shows the generic text, while "Timeout" is
            // shown unchanged.
            if(!error.contains("Error"))
                DialogUtils.showMessageDialog(context!!, error, Runnable { })
            else
                DialogUtils.showMessageDialog(context!!, "Something went wrong, Please try again", Runnable { })
        }
    }

    override fun onRefresh() {
        if (!isRefreshing) {
            isRefreshing = true
            // When offline, the spinner and the flag are reset at once, because fetchInspired
            // would make no request and no callback would reset them.
            if (isNetworkAvailable(context!!))
                fetchInspired("https://clients.example/app/api/get-inspired", apiCallback)
            else {
                resetRefreshState()
                DialogUtils.showNoInternetDialog(context!!)
            }
        }
    }

    companion object {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_get_inspired, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout manager and adapter are attached before the first fetch, so a response always
        // has a list to render into.
        requireView().findViewById<RecyclerView>(R.id.rvGetInspired).addOnScrollListener(scrollListener)
        requireView().findViewById<RecyclerView>(R.id.rvGetInspired).setLayoutManager(LinearLayoutManager(context))
        val adapter = NewsAdapter(context!!, inspiredItems)
        requireView().findViewById<RecyclerView>(R.id.rvGetInspired).setAdapter(adapter)
        getInspiredAdapter = adapter


        // fetchInspired checks the network itself, so on first load with no network nothing is
        // requested and no dialog is shown.
        fetchInspired("https://clients.example/app/api/get-inspired", apiCallback)

        requireView().findViewById<SwipeRefreshLayout>(R.id.getInspiredSwipeRefresh).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.getInspiredSwipeRefresh).setColorSchemeColors(ContextCompat.getColor(context!!, R.color.theme_color))

    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        // isVisible is true when the list is not empty and the last visible position is the final
        // index; with 10 items, that means position 9.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // true when the last item of the list has been reached
            val isVisible = recyclerView.adapter!!.itemCount != 0 && (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition().let { lastPosition ->
                lastPosition != RecyclerView.NO_POSITION && lastPosition == recyclerView.adapter!!.itemCount - 1
            }
            if (isVisible && previousItemCount != currentItemCount && !isLoadingMore) {
                isLoadingMore = true
            }
        }
    }
    /**
     * The request goes through GetRequestTask, which reports to the given callback. Offline,
     * nothing is requested and the callback is not called.
     */
    private fun fetchInspired( url:String, callback: ResponseListener) {

        if (isNetworkAvailable(context!!)) {
           GetRequestTask(callback, url,null).execute()
        }
    }


    /**
     * Clears both the widget's spinner and the internal guard. It needs the view to exist, which
     * is why the callbacks check view first.
     */
    private fun resetRefreshState() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.getInspiredSwipeRefresh).isRefreshing = false
        isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Passes this class to the shared logging helper, so that call sites only need to give the
     * message.
     */
    private fun logMessage(message: String) {
        logMessage(javaClass, message)
    }


    /**
     * Returns a LevelListDrawable with 500x500 bounds right away. The downloaded bitmap is added
     * to it later as level 1.
     */
    private val imageGetter = Html.ImageGetter {
        source ->
        logMessage(javaClass, "source: $source")

        val placeholder = LevelListDrawable()
        ContextCompat.getDrawable(context!!, R.drawable.livon_logo_new)
        placeholder.setBounds(0, 0, 500, 500)
        ImageLoadTask().execute(source, placeholder)
        placeholder
    }

    /**
     * An inner class, so it can use the fragment's resources, context and view when the download
     * finishes.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ImageLoadTask : AsyncTask<Any, Any, Any?>() {

    private var placeholderDrawable: LevelListDrawable? = null
    /**
     * params[0] must be the URL string and params[1] the placeholder drawable. Any exception makes
     * the result null, which onPostExecute ignores.
     */
    override fun doInBackground(vararg params: Any?): Any? {
        val source = params[0] as String
        logMessage(javaClass, "$source  url")
        placeholderDrawable = params[1] as LevelListDrawable
        try {
            val inputStream = URL(source).openStream()
            logMessage(javaClass, "loading image from url")
            return BitmapFactory.decodeStream(inputStream)
        } catch (e: MalformedURLException) {
            logMessage(javaClass, "MalformedURLException")
            e.printStackTrace()
        } catch (e: IOException) {
            logMessage(javaClass, "IOException")
            e.printStackTrace()
        } catch (e: Exception) {
            logMessage(javaClass, "Exception")
            e.printStackTrace()
        }

        return null
    }

    /**
     * The height keeps the bitmap's aspect ratio at screen width: a 800x400 bitmap on a
     * 1080-pixel-wide screen gets bounds 1080x540. setLevel(1) switches the placeholder to show
     * the bitmap.
     */
    override fun onPostExecute(result: Any?) {
        val bitmap = result as Bitmap?
        if (bitmap != null) {
            val drawable = BitmapDrawable(resources, bitmap)
            placeholderDrawable!!.addLevel(1, 1, drawable)
            val screenWidth = DialogUtils.getScreenWidth(context!!)
            val height = (screenWidth * (bitmap.height.toFloat() / bitmap.width)).toInt()
            placeholderDrawable!!.setBounds(0, 0, screenWidth, height)
            placeholderDrawable!!.setLevel(1)
            // Setting the same text again makes the TextView lay out again, so it picks up the
            // placeholder's new bounds and image.
            val tempHtml = requireView().findViewById<CustomRegularTextView>(R.id.description).text
            requireView().findViewById<CustomRegularTextView>(R.id.description).text = tempHtml
        }
    }
}


}
