/*
 * Shows one news item fetched by id. onCreate reads the parcelable passed under "NEWS_DETAIL" and,
 * when the network check passes, starts a GET request; its listener fills the image, date, title,
 * HTML description and tag chips. Each inline image in the description goes through imageGetter,
 * which returns an empty LevelListDrawable at once and starts an ImageLoadTask for it. When the
 * bitmap arrives, the task adds it as level 1 and reassigns the description text so the view
 * redraws. Every view lookup goes through findViewCached.
 */
package com.velbelia.livon.missnepal.ui.missnepalarchive

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.chip.Chip
import android.support.design.chip.ChipGroup
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.View
import android.widget.ImageView

import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.customviews.CustomAutoFitTextView
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.model.Contact
import com.velbelia.livon.missnepal.model.Contestant
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.createSwipeRefreshLayout
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.showView
import com.squareup.picasso.Picasso

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NewsDetailActivity : AppCompatActivity() {

    /**
     * Created on first use by findViewCached and maps a layout id to its view.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set in onCreate from the intent. Its position becomes the last path segment of the request.
     */
    lateinit var newsDTO: Contestant

    companion object {

        fun logMessage(msg: String) {
            logMessage(NewsListActivity::class.java, msg)
        }

        /**
         * Each chip shows "#" plus the caption and keeps the id as its tag. Existing chips are
         * never removed, so every call appends to the group.
         */
        fun addTagChips(activity: NewsDetailActivity, hashTags: ArrayList<Contact>) {
            for (i in 0 until hashTags.size) {
                val chip = Chip(activity)
                chip.setChipText("#${hashTags[i].caption}")
                chip.setCloseIconEnabled(false)
                chip.tag = hashTags[i].id
                chip.setChipBackgroundColorResource(R.color.colorPrimary)
                chip.setTextAppearanceResource(R.style.ChipTextStyle)
                // The lambda captures its own i, so each chip opens the detail screen for its own
                // Contact.
                chip.setOnClickListener {
                    val intent = Intent(activity, HashTagDetailActivity::class.java)
                    intent.putExtra("HASH_TAG_DETAIL", hashTags[i])
                    activity.startActivity(intent)
                }
                (activity.findViewCached(R.id.chipGroup) as ChipGroup).addView(chip)
            }
        }
    }

    /**
     * onStarted shows the progress overlay, and both onSuccess and onError hide it again.
     */
    private val listener: ResponseListener = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage("connecting to:::$urlToConnect")
            (findViewCached(R.id.clProgress) as ConstraintLayout).showView()
        }

        override fun onSuccess(response: String) {
            (findViewCached(R.id.clProgress) as ConstraintLayout).hideView()

            // A missing key throws JSONException, which is only logged. Views set before the
            // failing key keep their values. For example, without "tags" the text and image appear
            // but no chips do.
            try {
                val jsonObject = JSONObject(response)
                val data = jsonObject.getJSONObject("data")

                Picasso.get().load(data.getString("image_url")).placeholder(createSwipeRefreshLayout(this@NewsDetailActivity)).into(findViewCached(R.id.ivNewsImage) as ImageView)
                (findViewCached(R.id.tvNewsPublishedDate) as CustomAutoFitTextView).text = data.getString("created_at")
                (findViewCached(R.id.tvNewsTitle) as CustomBoldTextView).text = data.getString("title")

                // From API N on, the flags overload with FROM_HTML_MODE_LEGACY is used. Both
                // branches pass imageGetter, so parsing the description starts the image
                // downloads.
                val newsDescription = data.getString("description")
                (findViewCached(R.id.tvNewsDescription) as CustomAutoFitTextView).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(newsDescription, Html.FROM_HTML_MODE_LEGACY, imageGetter, null) else Html.fromHtml(newsDescription, imageGetter, null)

                // Each tag needs an int "id" and a "title", and the title becomes the chip
                // caption.
                val tagsArray: JSONArray = data.getJSONArray("tags")
                val hashTags = ArrayList<Contact>()
                for (i in 0 until tagsArray.length()) {
                    val tagJson = tagsArray.getJSONObject(i)
                    val hashTag = Contact()
                    hashTag.id = tagJson.getInt("id")
                    hashTag.caption = tagJson.getString("title")
                    hashTags.add(hashTag)
                }
                addTagChips(this@NewsDetailActivity, hashTags)
            } catch (e: JSONException) {
                logMessage(e.toString())
            }
        }

        override fun onError(error: String) {
            (findViewCached(R.id.clProgress) as ConstraintLayout).hideView()
            // Any message containing "Error" is replaced by a generic text, and other messages are
            // shown as they are. The empty Runnable does nothing on dismiss.
            if (error.contains("Error")) {
                DialogUtils.showMessageDialog(this@NewsDetailActivity, "Couldn't load data.", Runnable { })
            } else {
                DialogUtils.showMessageDialog(this@NewsDetailActivity, error, Runnable { })
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        setSupportActionBar(findViewCached(R.id.toolBar) as Toolbar?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        newsDTO = intent.getParcelableExtra("NEWS_DETAIL")
        // When offline, only a dialog appears and the detail views stay empty.
        if (isNetworkAvailable(this)) {
            val stringBuilder = StringBuilder("https://api.example/app/api/get-single-news/")
            // The position is appended as is, so position 12 makes the path end in "/12".
            stringBuilder.append(newsDTO.position)
            GetRequestTask(listener, stringBuilder.toString()).execute()
        } else {
            DialogUtils.showNoInternetDialog(this@NewsDetailActivity)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Looks views up once and keeps them by id.
    fun findViewCached(vId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null looks the same as a miss, so an id with no view is searched again on every
        // call.
        var retVal = viewCache!![vId]
        if (retVal == null) {
            retVal = findViewById(vId)
            viewCache!![vId] = retVal
        }
        return retVal
    }

    /**
     * The 500x500 bounds reserve that space in the text before any bitmap exists. Level 0 has no
     * drawable, so the space draws blank until the download ends.
     */
    private val imageGetter: Html.ImageGetter = object : Html.ImageGetter {
                override fun getDrawable(source: String?): Drawable? {
                    logMessage(this@NewsDetailActivity.javaClass, "source: $source")
                    val listDrawable = LevelListDrawable()
                    android.support.v4.content.ContextCompat.getDrawable(this@NewsDetailActivity, R.drawable.livon_logo_new)
                    listDrawable.setBounds(0, 0, 500, 500)
                    // The source and the drawable go in as untyped params, and decodeBitmap casts
                    // them in this order.
                    ImageLoadTask().execute(source, listDrawable)
                    return listDrawable
                }
            }

    // Downloads an inline image of the description and shows it in the given level drawable.
    inner class ImageLoadTask : AsyncTask<Any?, Void?, Bitmap?>() {
        /**
         * Set by decodeBitmap on the background thread and read later in onPostExecute.
         */
        private var levelDrawable: LevelListDrawable? = null

        override fun doInBackground(vararg params: Any?): Bitmap? {
            return decodeBitmap(*params)
        }

        /**
         * A null bitmap leaves the drawable blank at level 0. Otherwise the bitmap is added for
         * level range 1..1, and setting level 1 selects it.
         */
        override fun onPostExecute(result: Bitmap?) {
            result?.let {
                val drawable = BitmapDrawable(resources, result)
                levelDrawable!!.addLevel(1, 1, drawable)
                levelDrawable!!.setBounds(0, 0, 500, 500)
                levelDrawable!!.level = 1
                // Reassigning the same text makes the TextView lay out again and draw the drawable
                // that now holds the image.
                val text = (findViewCached(R.id.tvNewsDescription) as CustomAutoFitTextView).text
                (findViewCached(R.id.tvNewsDescription) as CustomAutoFitTextView).text = text
            }
        }

        /**
         * params[0] must be the image source String and params[1] the LevelListDrawable returned
         * by imageGetter.
         */
        private fun decodeBitmap(vararg params: Any?): Bitmap? {
            val source = params[0] as String
            levelDrawable = params[1] as LevelListDrawable
            // Any exception while opening or decoding the stream is printed and yields null, which
            // onPostExecute skips.
            try {
                val stream = URL(source).openStream()
                return BitmapFactory.decodeStream(stream)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
