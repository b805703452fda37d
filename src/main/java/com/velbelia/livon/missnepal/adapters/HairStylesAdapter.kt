/*
 * Feeds a RecyclerView from a list of Contestant2 entries and shows each one as either a plain
 * hair-style row or a video row. getItemViewType picks the row kind, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills in the title, the favourite icons and
 * a Picasso image, then attaches click handlers. Tapping a row opens a detail screen with a
 * shared-element animation for hair styles, or the video player for videos, and passes along an
 * Article or VoteItem built from the entry. Favourite taps flip the two icons locally and report
 * to the OnFavouriteClickListener, which setFavouriteClickListener must supply before any icon is
 * tapped.
 */
package com.velbelia.livon.missnepal.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomListImage
import com.velbelia.livon.missnepal.model.Article
import com.velbelia.livon.missnepal.model.Contestant2
import com.velbelia.livon.missnepal.model.VoteItem
import com.velbelia.livon.missnepal.ui.GetInspiredDetailActivity
import com.velbelia.livon.missnepal.ui.missnepalarchive.VideoPlayerActivity
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.makeInvisible
import com.velbelia.livon.missnepal.util.showView
import com.squareup.picasso.Picasso

/**
 * mContext is nullable, yet binding and the click handlers dereference it with !! and the
 * hair-style click casts it to Activity, so callers must pass a non-null Activity.
 */
class HairStylesAdapter(private val mContext: Context?, hairStylesArray: ArrayList<Contestant2>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val hairStyles = hairStylesArray
    /**
     * These are the two codes returned by getItemViewType. onCreateViewHolder tests only for
     * viewTypeHairStyle, so any other value produces a video row.
     */
    private val viewTypeVideo: Int = 1
    private val viewTypeHairStyle: Int = 2
    var hairStyleListener: HairStyleListener? = null
    /**
     * This is lateinit, so reading it through getFavouriteClickListener before
     * setFavouriteClickListener has run throws UninitializedPropertyAccessException on the first
     * favourite tap.
     */
    private lateinit var onFavouriteItemClickListener: OnFavouriteClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        if (viewType == viewTypeHairStyle) {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_hair_styles, parent, false)
            return HairStyleViewHolder(view)
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_hair_style_videos, parent, false)
            return VideoViewHolder(view)
        }
    }
    override fun getItemCount(): Int = hairStyles.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each bind builds a fresh spinning drawable, which Picasso shows as the placeholder until
        // the image arrives.
        val circularProgressDrawable = CircularProgressDrawable(mContext!!)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        if(holder is HairStyleViewHolder) {
            holder.tvHairStyleTitle.text = hairStyles[position].fullName
            // selected!! throws if the entry's flag is null. When the flag is true, the filled
            // icon is shown and the outline icon is hidden.
            if (hairStyles[position].selected!!) {
                holder.ivunFavourite.makeInvisible()
                holder.ivFavourite.showView()
            }else {
                holder.ivunFavourite.showView()
                holder.ivFavourite.makeInvisible()
            }

            // Hair-style rows load their image from location and scale it to 1024 by 578 pixels
            // before it reaches coverImage.
            Picasso.get()
                    .load(hairStyles[position].location)
                    .placeholder(circularProgressDrawable)
                    .resize(1024, 578)
                    .into(holder.coverImage)

            // The lambda keeps the position passed to this bind, so the entry it reads is the one
            // at that index when the row is tapped.
            holder.itemView.setOnClickListener {
                // These strings are the shared-element names that the started activity must give
                // its matching views for the animation to pair them.
                val ivHairStylePair = android.support.v4.util.Pair<View, String>(holder.coverImage, "TopImageView")
                val titleViewPair = android.support.v4.util.Pair<View, String>(holder.tvHairStyleTitle, "TitleTransition")
                val intent = Intent(mContext, GetInspiredDetailActivity::class.java)
                // The detail screen receives an Article built from the entry: contestantNumber
                // becomes position, fullName becomes headline, location becomes imageUrl and
                // photoUrl becomes thumbnailUrl.
                val mArticle = Article()
                mArticle.position = hairStyles[position].contestantNumber
                mArticle.headline = hairStyles[position].fullName
                mArticle.description = hairStyles[position].description
                mArticle.imageUrl = hairStyles[position].location
                mArticle.thumbnailUrl = hairStyles[position].photoUrl
                intent.putExtra("NEWS_DETAIL", mArticle)
                val options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(mContext as Activity, ivHairStylePair, titleViewPair)
                mContext.startActivity(intent, options.toBundle())
            }

            holder.ivFavourite.setOnClickListener { view ->
                holder.ivunFavourite.showView()
                holder.ivFavourite.makeInvisible()
                // Unfavouriting always reverts the icons at once, without checking sign-in, and
                // reports isFavourite = false with the contestant number as a string id.
                getFavouriteClickListener().onFavouriteClick(view, position = position, id = hairStyles[position].contestantNumber.toString(), isFavourite = false)
            }

            holder.ivunFavourite.setOnClickListener { view ->

                val userPref = UserPrefs(mContext!!, "PREF_USER")
                val token = userPref.getToken()
                // Only a signed-in user sees the favourite state change right away
                if (token.length > 0) {
                    holder.ivunFavourite.makeInvisible()
                    holder.ivFavourite.showView()
                }
                // The listener is called even when the token is empty, so it alone decides what
                // happens for a signed-out user.
                getFavouriteClickListener().onFavouriteClick(view, position, id = hairStyles[position].contestantNumber.toString(), isFavourite = true)
            }

        }else if(holder is VideoViewHolder) {
            holder.tvVideoTitle.text = hairStyles[position].fullName
            if (hairStyles[position].selected!!) {
                holder.ivunFavourite.makeInvisible()
                holder.ivFavourite.showView()
            }else {
                holder.ivunFavourite.showView()
                holder.ivFavourite.makeInvisible()
            }

                // Video rows load their thumbnail from the nickname field, not from location.
                Picasso.get()
                    .load(hairStyles[position].nickname)
                    .placeholder(circularProgressDrawable)
                    .resize(1024, 578)
                    .into(holder.thumbnail)

            holder.itemView.setOnClickListener {
                // The player receives a VoteItem in which photoUrl becomes imageUrl and nickname
                // becomes subtitle, with featured forced to false and badge cleared.
                val mVoteItem = VoteItem()
                mVoteItem.position = hairStyles[position].contestantNumber
                mVoteItem.fullName = hairStyles[position].fullName
                mVoteItem.description = hairStyles[position].description
                mVoteItem.imageUrl = hairStyles[position].photoUrl
                mVoteItem.subtitle = hairStyles[position].nickname
                mVoteItem.featured = false
                mVoteItem.badge = null
                val intent = Intent(mContext, VideoPlayerActivity::class.java)
                intent.putExtra("HAIRSTYLE_VIDEO", mVoteItem)
                mContext.startActivity(intent)
            }

            holder.ivFavourite.setOnClickListener { view ->
                holder.ivunFavourite.showView()
                holder.ivFavourite.makeInvisible()
                getFavouriteClickListener().onFavouriteClick(view, position, id = hairStyles[position].contestantNumber.toString(), isFavourite = false)
            }

            // This follows the hair-style branch: the icons flip only when a token exists, and
            // isFavourite = true is reported either way.
            holder.ivunFavourite.setOnClickListener { view ->
                val userPref = UserPrefs(mContext!!, "PREF_USER")
                val token = userPref.getToken()
                if (token.length > 0) {
                    holder.ivunFavourite.makeInvisible()
                    holder.ivFavourite.showView()
                }
                getFavouriteClickListener().onFavouriteClick(view, position, id = hairStyles[position].contestantNumber.toString(), isFavourite = true)
            }
        }

    }

    // Items whose photo URL is the text "null" have no video and use the plain hair style row
    override fun getItemViewType(position: Int): Int {
        if (hairStyles[position].photoUrl == "null") {
            return viewTypeHairStyle
        } else {
            return viewTypeVideo
        }
    }

    class HairStyleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverImage = view.findViewById<ImageView>(R.id.ivHairStyles)
        val tvHairStyleTitle = view.findViewById<CustomBoldTextView>(R.id.tvHairStyleTitle)
        val ivFavourite = view.findViewById<ImageView>(R.id.ivFavourite)
        val ivunFavourite = view.findViewById<ImageView>(R.id.ivUnFavourite)
    }

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail = view.findViewById<CustomListImage>(R.id.ivVideoThumbnail)
        val tvVideoTitle = view.findViewById<CustomBoldTextView>(R.id.tvVideoTitle)
        val ivFavourite = view.findViewById<ImageView>(R.id.ivVideoFavourite)
        val ivunFavourite = view.findViewById<ImageView>(R.id.ivVideoUnFavourite)
    }

    interface HairStyleListener {
    }

    interface OnFavouriteClickListener {
        fun onFavouriteClick(view: View, position: Int, id: String, isFavourite: Boolean)
    }

    /**
     * This must be called before any favourite icon can be tapped, because the field it sets is
     * lateinit.
     */
    fun setFavouriteClickListener(onFavouriteClickListener: OnFavouriteClickListener) {
        this.onFavouriteItemClickListener = onFavouriteClickListener
    }

    fun getFavouriteClickListener(): OnFavouriteClickListener {
        return this.onFavouriteItemClickListener
    }
}
