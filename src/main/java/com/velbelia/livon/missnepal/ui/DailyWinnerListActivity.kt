/*
 * Shows daily winners grouped by date. onCreate wires a RecyclerView to a WinnerDateAdapter built
 * over the activity's winners list, then starts a GetRequestTask with a WinnerCallback if a
 * network is available. The callback hides the progress overlay, parses the JSON reply into Group
 * objects holding Label items, appends them to winners and notifies the adapter; on error it shows
 * a dialog. The adapter must be assigned before the request starts, because the callback reads
 * dailyWinnerAdapter.
 */
package com.velbelia.livon.missnepal.ui

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.WinnerDateAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.model.Group
import com.velbelia.livon.missnepal.model.Label
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.getJsonMessage
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import org.json.JSONException
import org.json.JSONObject

class DailyWinnerListActivity : AppCompatActivity() {

    lateinit var dailyWinnerAdapter: WinnerDateAdapter
    private val winners: ArrayList<Group> = ArrayList<Group>()
    /**
     * Created during field initialization with this activity; it reaches back into the activity's
     * private winners list and its lateinit dailyWinnerAdapter.
     */
    private val callback: WinnerCallback = WinnerCallback(this)

    class WinnerCallback(private val activity: DailyWinnerListActivity) : ResponseListener {

        override fun onStarted(urlToConnect: String) {
            logMessage("Connecting to ::$urlToConnect")
        }

        override fun onSuccess(response: String) {
            // The overlay is hidden before parsing, so it disappears even when the reply is
            // malformed.
            val progressBar: ConstraintLayout =  activity.findViewById(R.id.progressBarWinnerList)
            progressBar.hideView()
            try {
                logMessage("winner success response")
                val data = JSONObject(response)
                val items = data.getJSONArray("data")
                // Expected shape: data is an array of objects with date and items, each item
                // having id, fullname and profile_pic. A date with two items becomes one Group
                // titled with that date and holding two Labels.
                if (items.length() > 0) {
                    for (i in 0 until items.length()) {
                        val group = Group()
                        val winDate = items.getJSONObject(i)
                        group.title = winDate.getString("date")
                        val rewardItems: ArrayList<Label> = ArrayList()
                        val reward = winDate.getJSONArray("items")
                        for (j in 0 until reward.length()) {
                            val winner = Label()
                            val item = reward.getJSONObject(j)
                            // Label fields are reused here: id goes into position, and the
                            // profile_pic string goes into value.
                            winner.position = item.getInt("id")
                            winner.name = item.getString("fullname")
                            winner.value = item.getString("profile_pic")
                            rewardItems.add(winner)
                        }
                        group.items = rewardItems
                        activity.winners.add(group)
                    }
                    // Called only when data had at least one entry; an empty array leaves both the
                    // list and the adapter untouched.
                    activity.dailyWinnerAdapter.notifyDataSetChanged()
                }
            } catch (e: JSONException) {
                logMessage(e.toString())
            }
        }

        override fun onError(error: String) {
            val progressBar: ConstraintLayout =  activity.findViewById(R.id.progressBarWinnerList)
            progressBar.hideView()
            // Error text without the substring "Error" is treated as a JSON body, and
            // getJsonMessage extracts its message; any text containing that substring gets a fixed
            // retry message instead.
            if (!error.contains("Error")) {
                DialogUtils.showMessageDialog(activity,getJsonMessage(error),Runnable { })
            } else DialogUtils.showMessageDialog(
                activity,
                "Couldn't refresh data.Please try again.",
                Runnable { }
            )
        }


        private fun logMessage(s:String){
            // Delegates to the util logMessage, tagging each entry with the activity's class.
            com.velbelia.livon.missnepal.util.logMessage(activity.javaClass, s)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voting_winners)
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        findViewById<RecyclerView>(R.id.rvWinnerDate).layoutManager = LinearLayoutManager(this)
        val adapter = WinnerDateAdapter(this, winners)
        findViewById<RecyclerView>(R.id.rvWinnerDate).adapter = adapter
        dailyWinnerAdapter = adapter

        // Without a network no request is sent, so the callback never runs.
        if (isNetworkAvailable(this)) {
            GetRequestTask(callback, "https://clients.pageant.example/app/api/get-winner",null).execute()
        } else {
            DialogUtils.showNoInternetDialog(this)
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like Back.
        onBackPressed()
        return super.onSupportNavigateUp()
    }


}
