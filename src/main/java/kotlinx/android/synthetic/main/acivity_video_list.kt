/*
 * Each property calls findViewById on every read, so nothing is cached and every access repeats
 * the lookup in the current content view.
 */
package kotlinx.android.synthetic.main.acivity_video_list

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.velbelia.livon.missnepal.R

// Views of layout acivity_video_list, looked up by id (stands in for the retired Kotlin Android Extensions).
val Activity.toolBar: Toolbar get() = findViewById(R.id.toolBar)
/**
 * findViewById infers its type parameter from each property's declared type.
 */
val Activity.rvVideoList: RecyclerView get() = findViewById(R.id.rvVideoList)
val Activity.progressBarVideoList: View get() = findViewById(R.id.progressBarVideoList)
val Activity.videosPlaceHolder: View get() = findViewById(R.id.videosPlaceHolder)
val Activity.loadMoreVideosProgressbar: View get() = findViewById(R.id.loadMoreVideosProgressbar)
