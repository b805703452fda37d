/*
 * Shows one row per Group. Each row has a header and a nested horizontal RecyclerView that lists
 * that group's items through WinnerListAdapter.
 */
package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomHeaderGoogleFontTextView
import com.velbelia.livon.missnepal.model.Group

class WinnerDateAdapter(private val mContext: Context,
                        private val winnerList: ArrayList<Group>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_winner_date, parent, false)
        return WinnerDateHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as WinnerDateHolder
        // The header is a plain string join: a title of "Season 5" gives "Winners of Season 5".
        holder.dateView.text = "Winners of " + winnerList[i].title
        // The layout manager and a new WinnerListAdapter are set on every bind. A recycled holder
        // still carries the previous group's inner list until this bind replaces it.
        holder.winnersRecycler.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        val adapter = WinnerListAdapter(mContext, winnerList[i].items)
        holder.winnersRecycler.adapter = adapter
    }

    override fun getItemCount(): Int {
        return winnerList.size
    }

    /**
     * Holds the header text view and the inner list, both looked up once when the row is inflated.
     */
    class WinnerDateHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val dateView = view.findViewById<CustomHeaderGoogleFontTextView>(R.id.dateTitle)
        internal val winnersRecycler = view.findViewById<RecyclerView>(R.id.rvWinnerList)
    }
}
