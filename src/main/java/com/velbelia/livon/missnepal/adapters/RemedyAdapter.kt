/*
 * Shows Contestant2 entries as cards with a name, an HTML-rendered description and a
 * Picasso-loaded image. A tap copies the entry's fields into a new Article and opens
 * GetInspiredDetailActivity with it under "NEWS_DETAIL", animating the image and title as shared
 * elements.
 */
package com.velbelia.livon.missnepal.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.Article
import com.velbelia.livon.missnepal.model.Contestant2
import com.velbelia.livon.missnepal.ui.GetInspiredDetailActivity
import com.squareup.picasso.Picasso

/**
 * remedies is nullable, but getItemCount and binding assert it non-null, so a list must be
 * assigned before the RecyclerView queries the adapter.
 */
class RemedyAdapter(var context: Context, var remedies: ArrayList<Contestant2>?) : RecyclerView.Adapter<RemedyAdapter.RemedyViewHolder>() {

    override fun getItemCount(): Int {
        return remedies!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemedyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_remedies, parent, false)
        return RemedyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RemedyViewHolder, position: Int) {
        holder.run {
            val circularProgressDrawable = CircularProgressDrawable(context)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.start()
            // Uses a safe call here, yet the lines below use non-null assertions, so a null list
            // still fails during this bind.
            title.text = remedies?.get(position)?.fullName
            description.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(remedies!![position].description, Html.FROM_HTML_MODE_LEGACY, null, null)
            } else {
                Html.fromHtml(remedies!![position].description, null, null)
            }
            // The location field is loaded as the card image, while photoUrl is passed on only as
            // the article thumbnail.
            Picasso
                    .get()
                    .load(remedies!![position].location)
                    .placeholder(circularProgressDrawable)
                    .into(image)
            itemView.setOnClickListener {
                // The detail screen's views need the matching transition names for the image and
                // title to animate across.
                val imagePair = Pair(image as View, "TopImageView")
                val titlePair = Pair(title as View, "TitleTransition")
                val intent = Intent(context, GetInspiredDetailActivity::class.java)
                // Field mapping: contestantNumber to position, fullName to headline, description
                // unchanged, location to imageUrl, photoUrl to thumbnailUrl.
                val article = Article()
                article.position = remedies!![position].contestantNumber
                article.headline = remedies!![position].fullName
                article.description = remedies!![position].description
                article.imageUrl = remedies!![position].location
                article.thumbnailUrl = remedies!![position].photoUrl
                intent.putExtra("NEWS_DETAIL", article)
                // The cast means the adapter must be created with an Activity, not an application
                // context.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation((context as Activity), imagePair, titlePair)
                context.startActivity(intent, options.toBundle())
            }
        }
    }

    /**
     * Views are found once here and reused on every bind of a recycled holder.
     */
    class RemedyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image= view.findViewById<ImageView>(R.id.ivRemedyImage)
        val title = view.findViewById<CustomBoldTextView>(R.id.tvRemedyTitle)
        val description = view.findViewById<CustomRegularTextView>(R.id.tvRemedyDescription)
    }

}
