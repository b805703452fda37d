/*
 * Takes the video detail from either extra and prefers an explicit VIDEO_CODE over the detail's
 * imageUrl. It loads that code's YouTube embed page in a WebView with JavaScript enabled. The
 * WebView follows the activity lifecycle through onPause, onResume and onDestroy. The companion's
 * fromHtml is also used by other screens to render descriptions.
 */
package com.velbelia.livon.missnepal.ui.missnepalarchive

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.text.Spanned
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.model.VoteItem

/**
 * Plays one video code in its embed page. Started with VIDEO_CODE + VIDEO_DETAIL (archive lists)
 * or with HAIRSTYLE_VIDEO alone, whose imageUrl is the video code.
 */
class VideoPlayerActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val video: VoteItem? = intent.getParcelableExtra("VIDEO_DETAIL")
                ?: intent.getParcelableExtra("HAIRSTYLE_VIDEO")
        // Example: HAIRSTYLE_VIDEO alone, with imageUrl "abc", gives the code "abc"; with neither
        // extra the code is null and nothing loads.
        val code = intent.getStringExtra("VIDEO_CODE") ?: video?.imageUrl

        findViewById<TextView>(R.id.tvVideoTitle).text = video?.fullName
        findViewById<TextView>(R.id.tvVideoDescription).text = fromHtml(video?.description ?: "")

        webView = findViewById(R.id.wvVideoPlayer)
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        // A WebViewClient keeps navigation inside this WebView instead of handing links to another
        // app.
        webView.webViewClient = WebViewClient()
        // The literal text "null" is skipped as well as null and empty, since a JSON null can
        // arrive as that text.
        if (!code.isNullOrEmpty() && code != "null") {
            webView.loadUrl(embedUrl(code))
        }
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        fun embedUrl(videoCode: String) = "https://www.youtube.com/embed/$videoCode"

        /**
         * Uses legacy mode on Android N and later and the one-argument call before that; both
         * return a Spanned for a TextView.
         */
        @Suppress("DEPRECATION")
        fun fromHtml(html: String): Spanned =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                else Html.fromHtml(html)
    }
}
