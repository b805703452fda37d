/*
 * Shows a mixed feed of Profile entries in a RecyclerView, each as either a news row or a video
 * row. getItemViewType picks the row kind from the entry's type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it with text and a Picasso thumbnail. Tapping a row
 * copies the entry's fields into a Contestant or a VoteItem and opens the news detail screen or
 * the video player with it as an Intent extra. Every call reads hashTagFeedList by position, so
 * any change to the list has to be reported to the adapter.
 */
package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.content.Intent
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomAutoFitTextView
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomListImage
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.Contestant
import com.velbelia.livon.missnepal.model.Profile
import com.velbelia.livon.missnepal.model.VoteItem
import com.velbelia.livon.missnepal.ui.missnepalarchive.NewsDetailActivity
import com.velbelia.livon.missnepal.ui.missnepalarchive.VideoPlayerActivity
import com.squareup.picasso.Picasso

/**
 * mContext is used both to inflate rows and to launch the detail and player screens from click
 * listeners.
 */
class HashTagFeedAdapter(val mContext: Context, val hashTagFeedList: ArrayList<Profile>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the view type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private val newsViewType = 1
    private val videoViewType = 2

    /**
     * Any viewType other than newsViewType inflates the video layout, so a new type code would
     * silently get a video row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == newsViewType) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.row_news_list, parent, false);
            return NewsViewHolder(view);
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.row_video_list, parent, false);
            return VideoViewHolder(view);

        }
    }

    override fun getItemCount(): Int {
        return hashTagFeedList.size;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NewsViewHolder) {
            // A new spinner is made and started on each bind so that it animates as Picasso's
            // placeholder until the thumbnail replaces it.
            val circularProgressDrawable = CircularProgressDrawable(mContext)
            with(circularProgressDrawable) {
                strokeWidth = 5f
                centerRadius = 30f
                start()
            }
            holder.titleView.setText(hashTagFeedList[position].headline.toString())
            holder.publishedDateView.setText(hashTagFeedList[position].date.toString())
            // The overload that takes FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older
            // devices use the three-argument form. Both calls pass null for the image getter and
            // the tag handler.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.descriptionView.setText(Html.fromHtml(hashTagFeedList[position].description, android.text.Html.FROM_HTML_MODE_LEGACY, null, null));
            } else {
                holder.descriptionView.setText(Html.fromHtml(hashTagFeedList[position].description, null, null));
            }
            // The entry's location is loaded as the thumbnail URL, and the same field is passed on
            // as summary when the row is clicked.
            Picasso.get().load(hashTagFeedList[position].location)

                    .placeholder(circularProgressDrawable).into(holder.thumbnailView)
            // The lambda captures this bind's position, so a click reads whatever entry sits at
            // that index when it is tapped.
            holder.itemView.setOnClickListener { view ->
                mContext.startActivity(Intent(mContext, NewsDetailActivity::class.java).apply {

                    // The detail screen takes a Contestant, so Profile fields are mapped across:
                    // id into position, location into summary and date into website. The other two
                    // adapters also display website as the published date.
                    this.putExtra("NEWS_DETAIL", Contestant().apply {
                        this.position = this@HashTagFeedAdapter.hashTagFeedList[position].id
                        this.headline = this@HashTagFeedAdapter.hashTagFeedList[position].headline
                        this.description = this@HashTagFeedAdapter.hashTagFeedList[position].description
                        this.summary = this@HashTagFeedAdapter.hashTagFeedList[position].location
                        this.website = this@HashTagFeedAdapter.hashTagFeedList[position].date
                    })
                })
            }
        } else if (holder is VideoViewHolder) {
            // The video branch uses the same spinner setup as news rows, but its layout has no
            // description view.
            val circularProgressDrawable = CircularProgressDrawable(mContext)
            with(circularProgressDrawable) {
                strokeWidth = 5f
                centerRadius = 30f
                start()
            }
            holder.titleView.setText(hashTagFeedList[position].headline)
            holder.publishedDateView.setText(hashTagFeedList[position].date)
            Picasso.get().load(hashTagFeedList[position].location)
                    .placeholder(circularProgressDrawable).into(holder.thumbnailView)
            holder.itemView.setOnClickListener { view ->
                mContext.startActivity(Intent(mContext, VideoPlayerActivity::class.java).apply {
                    // Profile fields map into the VoteItem as follows: id into position, headline
                    // into fullName, location into subtitle and date into badge.
                    val videoItem = VoteItem().apply {
                        this.position = this@HashTagFeedAdapter.hashTagFeedList[position].id
                        this.fullName = this@HashTagFeedAdapter.hashTagFeedList[position].headline
                        this.description = this@HashTagFeedAdapter.hashTagFeedList[position].description
                        this.subtitle = this@HashTagFeedAdapter.hashTagFeedList[position].location
                        // the feed's video code
                        this.imageUrl = this@HashTagFeedAdapter.hashTagFeedList[position].author
                        this.badge = this@HashTagFeedAdapter.hashTagFeedList[position].date
                    }
                    // The video code is sent twice: once as the plain VIDEO_CODE string and once
                    // inside VIDEO_DETAIL as imageUrl.
                    this.putExtra("VIDEO_CODE", videoItem.imageUrl)
                    this.putExtra("VIDEO_DETAIL", videoItem)
                })
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Only an exact, case-sensitive match on "news" gives a news row. A null type, an empty
        // one or "News" all fall through to a video row.
        if (hashTagFeedList[position].type != null && hashTagFeedList[position].type.equals("news")) {
            return newsViewType
        }
        return videoViewType
    }

    /**
     * findViewById runs once per holder, so later binds reuse these references. The ids must exist
     * in row_news_list.
     */
    class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailView = view.findViewById<CustomListImage>(R.id.ivNewsThumbnail)
        val titleView = view.findViewById<CustomBoldTextView>(R.id.tvNewsTitle)
        val descriptionView = view.findViewById<CustomRegularTextView>(R.id.tvNewsDescription)
        val publishedDateView = view.findViewById<CustomAutoFitTextView>(R.id.tvNewsPublishedDate)
    }

    /**
     * This looks up ids in row_video_list and holds no description view, which is why video
     * binding sets only the title, date and thumbnail.
     */
    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailView = view.findViewById<CustomListImage>(R.id.ivVideoThumbnail)
        val titleView = view.findViewById<CustomBoldTextView>(R.id.tvVideoTitle)
        val publishedDateView = view.findViewById<CustomRegularTextView>(R.id.tvVideoPublishedDate)
    }
}
