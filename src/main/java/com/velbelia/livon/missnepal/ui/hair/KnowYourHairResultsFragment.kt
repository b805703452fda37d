/*
 * Turns the server's hair-quiz response into a list of products for the results screen.
 * ResultsCallback receives the network result. onSuccess clears resultItems, then adds the first
 * pre-wash entry, the first shampoo entry, and each post-wash entry that matches hairType, in that
 * order. It then tells productListAdapter to redraw. Before a response arrives, hairType must be
 * set and productListAdapter initialised. onError only logs, and a parse failure shows a dialog.
 */
package com.velbelia.livon.missnepal.ui.hair

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.ProductAdapter
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.model.Album
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.getJsonMessage
import com.velbelia.livon.missnepal.util.logMessage
import org.json.JSONException
import org.json.JSONObject

/**
 * Shows the pre-wash, shampoo and post-wash products returned for the hair quiz.
 */
class KnowYourHairResultsFragment : Fragment() {
    /**
     * Each of these three holds the Album most recently built for its category. For post-wash,
     * that is the last matching entry.
     */
    private var preWashItem: Album? = null
    private var postWashItem: Album? = null
    private var shampooItem: Album? = null
    /**
     * "damaged" keeps only post-wash entries whose damaged flag is true. Any other value, null
     * included, keeps only those whose flag is false.
     */
    var hairType: String? = null
    var secondaryHairType: String? = null
    var productNames: Array<String>? = null
    /**
     * This list is filled in place for the adapter, so each response replaces the previous
     * contents rather than adding to them.
     */
    var resultItems = ArrayList<Album>()
    /**
     * Must be initialised before onSuccess runs; both its success path and its JSONException path
     * call notifyDataSetChanged.
     */
    lateinit var productListAdapter: ProductAdapter
    /**
     * Because ResultsCallback is an inner class, this listener reads hairType and writes
     * resultItems and the three item fields of this fragment.
     */
    val resultsCallback = ResultsCallback()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_know_your_hair_results, container, false)
    }

    inner class ResultsCallback : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage("Connecting to :: " + urlToConnect)
        }

        override fun onSuccess(response: String) {
            try {
                // If the response has no "data" object, this throws JSONException and control goes
                // to the catch branch.
                val jsonObject = JSONObject(response).getJSONObject("data")
                resultItems.clear()
                // A category that is missing, or has an empty array, adds nothing. Only element 0
                // is used for pre-wash and shampoo.
                if (jsonObject.has("pre_wash")) {
                    val jsonArray = jsonObject.getJSONArray("pre_wash")
                    if (jsonArray.length() > 0) {
                        val itemObject = jsonArray.getJSONObject(0)
                        val album = Album()
                        preWashItem = album
                        // Album fields are reused for the server fields: id goes into position,
                        // and cover_image goes into phone.
                        album.position = itemObject.getInt("id")
                        album.headline = itemObject.getString("title")
                        album.description = itemObject.getString("description")
                        album.imageUrl = itemObject.getString("image")
                        album.phone = itemObject.getString("cover_image")
                        album.type = "Pre-Wash"
                        resultItems.add(album)
                    }
                }

                if (jsonObject.has("shampoo")) {
                    val jsonArray = jsonObject.getJSONArray("shampoo")
                    if (jsonArray.length() > 0) {
                        val itemObject = jsonArray.getJSONObject(0)
                        val album = Album()
                        shampooItem = album
                        album.position = itemObject.getInt("id")
                        album.headline = itemObject.getString("title")
                        album.description = itemObject.getString("description")
                        album.imageUrl = itemObject.getString("image")
                        album.phone = itemObject.getString("cover_image")
                        album.type = "Shampoo"
                        resultItems.add(album)
                    }
                }

                if (jsonObject.has("post_wash")) {
                    val jsonArray = jsonObject.getJSONArray("post_wash")
                    if (jsonArray.length() > 0)
                        // Every entry is scanned, not just the first. For example, with hairType
                        // "damaged" and damaged flags [true, false, true], entries 0 and 2 are
                        // added as Post-Wash items, and postWashItem ends up as entry 2's album.
                        for (i in 0 until jsonArray.length()) {
                            val itemObject = jsonArray.getJSONObject(i)
                            if (hairType == "damaged") {
                                // getBoolean throws JSONException when an entry has no "damaged"
                                // key, which ends parsing at that entry.
                                if (itemObject.getBoolean("damaged")) {
                                    val album = Album()
                                    postWashItem = album
                                    album.position = itemObject.getInt("id")
                                    album.headline = itemObject.getString("title")
                                    album.description = itemObject.getString("description")
                                    album.imageUrl = itemObject.getString("image")
                                    album.phone = itemObject.getString("cover_image")
                                    album.type = "Post-Wash"
                                    resultItems.add(album)
                                }
                            } else {
                                if (!itemObject.getBoolean("damaged")) {
                                    val album = Album()
                                    postWashItem = album
                                    album.position = itemObject.getInt("id")
                                    album.headline = itemObject.getString("title")
                                    album.description = itemObject.getString("description")
                                    album.imageUrl = itemObject.getString("image")
                                    album.phone = itemObject.getString("cover_image")
                                    album.type = "Post-Wash"
                                    resultItems.add(album)
                                }
                            }

                        }
                }

                logMessage("Size " + resultItems.size)
                productListAdapter.notifyDataSetChanged()
            } catch (e: JSONException) {
                // resultItems was cleared at the start, so any items added before the failing key
                // remain. The adapter refresh shows that partial list before the dialog, whose
                // Runnable does nothing.
                logMessage("jsonException in know your hair")
                productListAdapter.notifyDataSetChanged()
                DialogUtils.showMessageDialog(
                    context!!,
                    "Something went wrong", Runnable { }
                )
            }
        }

        override fun onError(error: String) {
            logMessage("error " + error)
            // Text containing "ERROR" is logged as is. Other text is passed through getJsonMessage
            // first. In both cases resultItems and the adapter are left unchanged.
            if (error.contains("ERROR"))
                logMessage("client side error " + error)
            else
                logMessage("client side error " + getJsonMessage(error))
        }
    }

    /**
     * One-argument calls inside ResultsCallback resolve to this method, which adds this fragment's
     * class as the log tag.
     */
    private fun logMessage(message: String) {
        logMessage(javaClass, message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
