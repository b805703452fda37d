package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.AutoFitTextView
import com.velbelia.livon.missnepal.customviews.CustomCircularImageView
import com.velbelia.livon.missnepal.model.Label
import com.velbelia.livon.missnepal.util.DialogUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Each Label's name is the title and its value is the avatar image URL.
 */
class WinnerListAdapter(private val mContext: Context, val winnerList: ArrayList<Label>) : RecyclerView.Adapter<WinnerListAdapter.WinnerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WinnerViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_winner_list, parent, false)
        return WinnerViewHolder(view)
    }

    override fun onBindViewHolder(holder: WinnerViewHolder, position: Int) {

        holder.title.text = winnerList[position].name

        // Items with no value show the bundled user_image.
        if (winnerList[position].value != null) {
            // The bundled image shows until this item's own avatar arrives.
            holder.avatar.setImageResource(R.drawable.user_image)
            // Load the image off the main thread, then set it on the UI thread
            doAsync {
                val bitmap = winnerList[position].value?.let { DialogUtils.getBitmapFromUrl(it) }
                uiThread {
                    // A null bitmap leaves the bundled image; a holder rebound to another item
                    // meanwhile keeps that item's image.
                    if (bitmap != null && holder.adapterPosition == position) {
                        holder.avatar.setImageBitmap(bitmap)
                    }
                }
            }
        } else {
            holder.avatar.setImageResource(R.drawable.user_image)
        }
    }

    override fun getItemCount(): Int {
        return winnerList.size
    }

    class WinnerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar = view.findViewById<CustomCircularImageView>(R.id.ivWinner)
        val title = view.findViewById<AutoFitTextView>(R.id.tvTitle)
    }
}
