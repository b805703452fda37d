/*
 * Exposes this layout's views as Activity extension properties; every read does a new findViewById
 * on the current content view.
 */
package kotlinx.android.synthetic.main.activity_hashtag_detail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.velbelia.livon.missnepal.R

// Views of layout activity_hashtag_detail, looked up by id (stands in for the retired Kotlin Android Extensions).
val Activity.toolBar: Toolbar get() = findViewById(R.id.toolBar)
/**
 * These extend every Activity, so reading one from a screen with another layout looks up an id
 * that may not be there.
 */
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.rvHashTagFeed: RecyclerView get() = findViewById(R.id.rvHashTagFeed)
val Activity.progressBarHashTagFeed: View get() = findViewById(R.id.progressBarHashTagFeed)
val Activity.progressBarLoadMore: View get() = findViewById(R.id.progressBarLoadMore)
