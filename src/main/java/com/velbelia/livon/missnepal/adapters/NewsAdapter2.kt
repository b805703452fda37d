/*
 * Lists Contestant items as news rows inflated from row_news, using a single view type.
 * onBindViewHolder fills the title, the date, an HTML description and a Picasso thumbnail from
 * each item. It then attaches a NewsClickListener that opens NewsDetailActivity with the whole
 * Contestant under NEWS_DETAIL. Contestant fields are reused here: website is shown as the
 * published date and summary is loaded as the image URL.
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
import com.velbelia.livon.missnepal.ui.missnepalarchive.NewsDetailActivity
import com.squareup.picasso.Picasso
import java.util.ArrayList

class NewsAdapter2(val mContext: Context, val newsList: ArrayList<Contestant>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_news, parent, false)
        return NewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast always holds because onCreateViewHolder only ever returns NewsViewHolder. The
        // local holder shadows the parameter.
        val holder = holder as NewsViewHolder
        // A fresh spinner is started per bind and used as the Picasso placeholder while the
        // thumbnail loads.
        val circularProgressDrawable = CircularProgressDrawable(mContext)
        with(circularProgressDrawable) {
            strokeWidth = 5f
            centerRadius = 30f
            start()
        }
        holder.titleView.setText(newsList[position].headline.toString())
        holder.publishedDateView.setText(newsList[position].website.toString())
        // FROM_HTML_MODE_LEGACY needs API 24 (N), so older devices use the three-argument fromHtml
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            holder.descriptionView.setText(Html.fromHtml(newsList[position].description, android.text.Html.FROM_HTML_MODE_LEGACY, null, null));
        } else {
            holder.descriptionView.setText(Html.fromHtml(newsList[position].description, null, null));
        }
        // summary supplies the thumbnail URL here, whereas NewsListAdapter reads nickname for the
        // same purpose.
        Picasso.get().load(newsList[position].summary)
                .placeholder(circularProgressDrawable).into(holder.thumbnailView)
        // A new listener is made on each bind so that it carries this bind's position.
        holder.itemView.setOnClickListener(NewsClickListener(position))
    }

    override fun getItemCount(): Int {
        return newsList.size;
    }

    /**
     * These ids are looked up in row_news. NewsListAdapter uses the same ids in row_news_list.
     */
    class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailView = view.findViewById<CustomListImage>(R.id.ivNewsThumbnail)
        val titleView = view.findViewById<CustomBoldTextView>(R.id.tvNewsTitle)
        val descriptionView = view.findViewById<CustomRegularTextView>(R.id.tvNewsDescription)
        val publishedDateView = view.findViewById<CustomAutoFitTextView>(R.id.tvNewsPublishedDate)
    }

    /**
     * The class is inner so it can reach the owning adapter's mContext and newsList. The item is
     * fetched at click time, so the click reflects the list as it stands when tapped.
     */
    inner class NewsClickListener(private val position: Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            with(mContext) {
                startActivity(Intent(this@NewsAdapter2.mContext, NewsDetailActivity::class.java).apply {
                    putExtra("NEWS_DETAIL", this@NewsAdapter2.newsList[position])
                })
            }
        }

    }
}
