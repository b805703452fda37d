/*
 * Lists Contestant items as news rows inflated from row_news_list, using a single view type.
 * onBindViewHolder sets the title, the date taken from website, an HTML description and a Picasso
 * thumbnail loaded from nickname. A NewsListClickListener then opens NewsDetailActivity with the
 * tapped Contestant under NEWS_DETAIL. The code matches NewsAdapter2 except for the layout and the
 * field used as the image URL.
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

class NewsListAdapter(val mContext: Context, val newsList: ArrayList<Contestant>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_news_list, parent, false)
        return NewsListViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast always holds because onCreateViewHolder returns only NewsListViewHolder. The
        // local holder shadows the parameter.
        val holder = holder as NewsListViewHolder
        // A new spinner is started on each bind and shown by Picasso until the image loads.
        val circularProgressDrawable = CircularProgressDrawable(mContext)
        with(circularProgressDrawable) {
            strokeWidth = 5f
            centerRadius = 30f
            start()
        }
        holder.titleView.setText(newsList[position].headline.toString())
        holder.publishedDateView.setText(newsList[position].website.toString())
        // The four-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
        // older devices use the three-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            holder.descriptionView.setText(Html.fromHtml(newsList[position].description, android.text.Html.FROM_HTML_MODE_LEGACY, null, null));
        } else {
            holder.descriptionView.setText(Html.fromHtml(newsList[position].description, null, null));
        }
        // nickname is loaded as the thumbnail URL, whereas NewsAdapter2 uses summary for the same
        // purpose.
        Picasso.get().load(newsList[position].nickname)
                .placeholder(circularProgressDrawable).into(holder.thumbnailView)
        // Each bind attaches a new listener that holds the position of this bind.
        holder.itemView.setOnClickListener(NewsListClickListener(position))
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    /**
     * The ids are looked up once per holder in row_news_list and must match that layout.
     */
    class NewsListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailView = view.findViewById<CustomListImage>(R.id.ivNewsThumbnail)
        val titleView = view.findViewById<CustomBoldTextView>(R.id.tvNewsTitle)
        val descriptionView = view.findViewById<CustomRegularTextView>(R.id.tvNewsDescription)
        val publishedDateView = view.findViewById<CustomAutoFitTextView>(R.id.tvNewsPublishedDate)
    }

    /**
     * The class is inner to reach mContext and newsList, and it reads the item only when clicked,
     * at the position stored at bind time.
     */
    inner class NewsListClickListener(private val position: Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            with(mContext) {
                startActivity(Intent(this@NewsListAdapter.mContext, NewsDetailActivity::class.java).apply {
                    putExtra("NEWS_DETAIL", this@NewsListAdapter.newsList[position])
                })
            }
        }

    }
}
