/*
 * Reads the Article extra, or an empty Article when there is none, and fills in the title and the
 * HTML-rendered description. When there is an image URL, Picasso loads the image behind a spinning
 * placeholder. If the article carries a usable video code, a play button appears that repackages
 * the article as a VoteItem and opens VideoPlayerActivity.
 */
package com.velbelia.livon.missnepal.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.model.Article
import com.velbelia.livon.missnepal.model.VoteItem
import com.velbelia.livon.missnepal.ui.missnepalarchive.VideoPlayerActivity
import com.velbelia.livon.missnepal.util.createSwipeRefreshLayout
import com.velbelia.livon.missnepal.util.showView

/**
 * Detail of a remedy, tip or hair style, passed as an Article under NEWS_DETAIL. The image and the
 * headline carry the transition names the list rows share (TopImageView, TitleTransition).
 */
class GetInspiredDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_inspired_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val article: Article = intent.getParcelableExtra("NEWS_DETAIL") ?: Article()

        findViewById<TextView>(R.id.tvDetailTitle).text = article.headline
        // A null description becomes an empty string, since fromHtml takes a non-null String.
        findViewById<TextView>(R.id.tvDetailDescription).text =
                VideoPlayerActivity.fromHtml(article.description ?: "")
        if (!article.imageUrl.isNullOrEmpty()) {
            // The placeholder is a CircularProgressDrawable that is already running, and it shows
            // until the image loads.
            Picasso.get().load(article.imageUrl)
                    .placeholder(createSwipeRefreshLayout(this))
                    .into(findViewById<ImageView>(R.id.ivDetailImage))
        }

        // thumbnailUrl carries the item's video code; "null" is how a JSON null arrives.
        val videoCode = article.thumbnailUrl
        if (!videoCode.isNullOrEmpty() && videoCode != "null") {
            val playButton = findViewById<ImageView>(R.id.btnPlayVideo)
            playButton.showView()
            playButton.setOnClickListener {
                // imageUrl gets the video code and subtitle gets the image, matching what
                // VideoPlayerActivity reads from imageUrl when no VIDEO_CODE is given.
                val video = VoteItem().apply {
                    position = article.position
                    fullName = article.headline
                    description = article.description
                    imageUrl = videoCode
                    subtitle = article.imageUrl
                }
                // VIDEO_CODE is passed as well, so the player does not depend on imageUrl here.
                startActivity(Intent(this, VideoPlayerActivity::class.java)
                        .putExtra("VIDEO_CODE", videoCode)
                        .putExtra("VIDEO_DETAIL", video))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
