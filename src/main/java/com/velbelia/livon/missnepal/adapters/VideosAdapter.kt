/*
 * Shows VoteItem videos in two row layouts picked per item: featured items get the live layout,
 * the rest the standard layout with name, badge and a Picasso thumbnail. getItemViewType chooses
 * the type from featured, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills in only standard rows. Tapping a standard row opens VideoPlayerActivity with imageUrl as
 * VIDEO_CODE and the item as VIDEO_DETAIL.
 */
package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.content.Intent
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomAutoFitTextView
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomListImage
import com.velbelia.livon.missnepal.model.VoteItem
import com.velbelia.livon.missnepal.ui.missnepalarchive.VideoPlayerActivity
import com.squareup.picasso.Picasso

class VideosAdapter(val mContext: Context, val videosList: ArrayList<VoteItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Distinct ids for the two layouts; RecyclerView only needs them to differ.
     */
    private val liveViewType = 1
    private val videoViewType = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than liveViewType, including videoViewType, gets the standard row.
        if (viewType == liveViewType) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.row_live_video, parent, false)
            return LiveVideoViewHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.row_videos, parent, false)
            return VideoViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding branches on the holder's class rather than the view type, so a live row keeps
        // whatever its layout shows by default.
        if (holder is LiveVideoViewHolder) {
            // Nothing is bound for live video rows
        } else if (holder is VideoViewHolder) {

            // As in the other list, a fresh spinner per bind stands in while Picasso fetches the
            // thumbnail.
            val progress = CircularProgressDrawable(mContext)
            progress.strokeWidth = 5F
            progress.centerRadius = 30f
            progress.start()

            holder.title.text = videosList[position].fullName
            // The badge text fills the date slot here, whereas the other video list puts the HTML
            // description there.
            holder.publishedDate.text = videosList[position].badge

            Picasso.get()
                    .load(videosList[position].subtitle)
                    .placeholder(progress)
                    .into(holder.thumbnail)

            holder.itemView.setOnClickListener {
                val intent = Intent(mContext, VideoPlayerActivity::class.java)
                intent.putExtra("VIDEO_CODE", videosList[position].imageUrl)
                intent.putExtra("VIDEO_DETAIL", videosList[position])
                mContext.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return videosList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every item's featured must be non-null, because !! throws otherwise; true gives the live
        // row and false the standard row.
        return if (videosList[position].featured!!) {
            liveViewType
        } else {
            videoViewType
        }
    }

    class LiveVideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnail = view.findViewById<CustomListImage>(R.id.ivVideoThumbnail)
        private val title = view.findViewById<CustomBoldTextView>(R.id.tvVideoTitle)
    }

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail = view.findViewById<CustomListImage>(R.id.ivVideoThumbnail)
        val title = view.findViewById<CustomBoldTextView>(R.id.tvVideoTitle)
        val publishedDate = view.findViewById<CustomAutoFitTextView>(R.id.tvVideoPublishedDate)
    }
}
