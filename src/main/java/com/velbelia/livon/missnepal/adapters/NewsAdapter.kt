/*
 * Binds a list of Article objects into RecyclerView rows. Each row shows the headline, the
 * description parsed from HTML, and a cover image that Picasso loads behind a spinning
 * placeholder. The holder looks up the row's views once, so each bind only sets their contents.
 * Row clicks go to a listener that does nothing.
 */
package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.os.Build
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
import com.squareup.picasso.Picasso

class NewsAdapter(private val mContext: Context,
                  private val newsList: ArrayList<Article>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_get_inspired_main, parent, false)
        return NewsHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as NewsHolder
        // A new spinner drawable is built on every bind, so each row's placeholder animates on its
        // own while its image loads.
        val progressBar = CircularProgressDrawable(mContext)
        progressBar.strokeWidth = 5f
        progressBar.centerRadius = 30f
        progressBar.start()

        val article = newsList[i]
        holder.titleView.text = article.headline.toString()
        // API 24 and up take a flags argument. Older releases use the three-argument form, with no
        // image getter or tag handler.
        holder.descriptionView.text = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Html.fromHtml(article.description,Html.FROM_HTML_MODE_LEGACY,null,null)
        }else{
            Html.fromHtml(article.description,null,null)
        }

        Picasso.get().load(article.imageUrl)
                .placeholder(progressBar)
                .resize(1024,578)
                .into(holder.coverImage)

        holder.itemView.setOnClickListener(NoOpClickListener)

    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    class NewsHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val coverImage = view.findViewById<ImageView>(R.id.ivCoverImage)
        internal val titleView = view.findViewById<CustomBoldTextView>(R.id.tvNewsTitle)
        internal val descriptionView = view.findViewById<CustomRegularTextView>(R.id.description)
        private val dateView = view.findViewById<CustomRegularTextView>(R.id.tvdate)

    }
}
