/*
 * Shows a list of Message entries as hair-type cards, each with a headline, an HTML-rendered
 * description and a Picasso-loaded cover image. onBindViewHolder fills each card and attaches a
 * HairTypeClickListener tied to that holder and position. The listener opens HairTypesActivity
 * with the chosen Message and a shared-element animation on the image and title. getItemViewType
 * alternates between an even code and an odd code, but onCreateViewHolder never reads viewType, so
 * every row uses the same layout.
 */
package com.velbelia.livon.missnepal.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.velbelia.livon.missnepal.model.Message
import com.velbelia.livon.missnepal.ui.HairTypesActivity
import com.squareup.picasso.Picasso

class HairTypesAdapter(private val context: Context?, hairTypeList: ArrayList<Message>) : RecyclerView.Adapter<HairTypesAdapter.HairTypeViewHolder>() {

    private var viewTypeEven: Int = 0
    private val viewTypeOdd: Int = 1
    private val hairTypes = hairTypeList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HairTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_hair_types_main, parent, false)
        return HairTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: HairTypeViewHolder, position: Int) {
        val colors = arrayOf(R.color.overlay_1, R.color.overlay_2, R.color.overlay_3, R.color.overlay_4)
        // context!! throws here if the adapter was built with a null context.
        val circularProgressDrawable = CircularProgressDrawable(context!!)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()
        holder.title.text = hairTypes[position].headline
        // On API 24 and above, the flagged overload is used with legacy mode; older devices fall
        // back to the three-argument form. Both pass null image getter and tag handler arguments,
        // so img tags get no custom image loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.description.text = Html.fromHtml(hairTypes[position].description, Html.FROM_HTML_MODE_LEGACY, null, null)
        }else {
            holder.description.text = Html.fromHtml(hairTypes[position].description, null, null)
        }

        Picasso.get()
                .load(hairTypes[position].imageUrl)
                .placeholder(circularProgressDrawable)
                .into(holder.imageView)

        // A new listener is attached on each bind and replaces the one left by the holder's
        // previous position.
        holder.itemView.setOnClickListener(HairTypeClickListener(holder, position))

    }

    override fun getItemCount(): Int = hairTypes.size

    /**
     * Position 0 returns 0 and position 3 returns 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position % 2 == 0) {
            viewTypeEven
        } else {
            viewTypeOdd
        }
    }


    /**
     * This is an inner class so it can reach the adapter's context and hairTypes list. It reads
     * the entry at the position it was created with.
     */
    inner class HairTypeClickListener(private val holder: HairTypeViewHolder, val position: Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            val imagePair = android.support.v4.util.Pair<View, String>(holder.imageView, "hairTypeImage")
            val titlePair = android.support.v4.util.Pair<View, String>(holder.title, "hairTypeTitle")
            // The cast throws ClassCastException unless the adapter's context is an Activity. The
            // transition names must match those of the views in HairTypesActivity for the
            // animation to pair them.
            val options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, imagePair, titlePair)
            val intent = Intent(context, HairTypesActivity::class.java)
            intent.putExtra("HairType", hairTypes[position])
            context.startActivity(intent, options.toBundle())
        }

    }


    class HairTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.ivCoverImage)
        val description = view.findViewById<CustomRegularTextView>(R.id.description)
        val title = view.findViewById<CustomBoldTextView>(R.id.tvCategory)
    }
}
