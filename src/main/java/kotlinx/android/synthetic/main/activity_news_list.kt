/*
 * Gives activities typed access to the news list layout's views by id, with a new lookup on each
 * property read.
 */
package kotlinx.android.synthetic.main.activity_news_list

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.velbelia.livon.missnepal.R

// Views of layout activity_news_list, looked up by id (stands in for the retired Kotlin Android Extensions).
val Activity.toolBar: Toolbar get() = findViewById(R.id.toolBar)
val Activity.rvNewsList: RecyclerView get() = findViewById(R.id.rvNewsList)
/**
 * Typed as plain View, so only View members are available without a cast.
 */
val Activity.clProgressbar: View get() = findViewById(R.id.clProgressbar)
val Activity.newsPlaceHolder: View get() = findViewById(R.id.newsPlaceHolder)
val Activity.loadMoreProgressBar: View get() = findViewById(R.id.loadMoreProgressBar)
