/*
 * Shows VoteItem videos in a list, each row with the item's name, its description rendered as HTML
 * and a thumbnail loaded by Picasso. Tapping a row opens VideoPlayerActivity, passing the item's
 * imageUrl as VIDEO_CODE and the whole item as VIDEO_DETAIL.
 */
package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomListImage
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.VoteItem
import com.velbelia.livon.missnepal.ui.missnepalarchive.VideoPlayerActivity
import com.squareup.picasso.Picasso

class VideoListAdapter(val mContext: Context, val videosList: ArrayList<VoteItem>) : RecyclerView.Adapter<VideoListAdapter.VideoListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoListViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_video_list, parent, false)
        return VideoListViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoListViewHolder, position: Int) {

        // A new spinning drawable is built for each bind and used as Picasso's placeholder until
        // the thumbnail arrives; without start() it would show as a still ring.
        val progress = CircularProgressDrawable(mContext)
        progress.strokeWidth = 5F
        progress.centerRadius = 30f
        progress.start()

        holder.title.text = videosList[position].fullName
        // The overload that takes flags exists only from API 24 (N), so older devices use the form
        // with just an image getter and tag handler, both null here.
        holder.publishedDate.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(videosList[position].description, Html.FROM_HTML_MODE_LEGACY, null, null)
        } else {
            Html.fromHtml(videosList[position].description, null, null);
        }

        // The thumbnail URL is read from the item's subtitle field.
        Picasso.get()
                .load(videosList[position].subtitle)
                .placeholder(progress)
                .into(holder.thumbnail)

        // Setting the listener on every bind replaces the one a recycled row had, so a tap opens
        // the item bound last.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, VideoPlayerActivity::class.java)
            intent.putExtra("VIDEO_CODE", videosList[position].imageUrl)
            intent.putExtra("VIDEO_DETAIL", videosList[position])
            mContext.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return videosList.size
    }

    class VideoListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail = view.findViewById<CustomListImage>(R.id.ivVideoThumbnail)
        val title = view.findViewById<CustomBoldTextView>(R.id.tvVideoTitle)
        val publishedDate = view.findViewById<CustomRegularTextView>(R.id.tvVideoPublishedDate)
    }
}
