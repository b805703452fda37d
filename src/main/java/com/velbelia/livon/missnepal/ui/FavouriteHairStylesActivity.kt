/*
 * Checks the stored token first. Without a token it offers to open login; without a network it
 * shows the no-internet dialog; otherwise it fetches the style list with the token. The listener
 * keeps only items whose favourite flag is true, maps them to Contestant2 and hands them to
 * HairStylesFragment in the container. An empty result shows the no-favourites text instead. Every
 * outcome hides the progress bar.
 */
package com.velbelia.livon.missnepal.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.model.Contestant2
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.ui.hairstyle.HairStylesFragment
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.openActivity
import com.velbelia.livon.missnepal.util.showView
import org.json.JSONException
import org.json.JSONObject

/**
 * The signed-in user's favourite hair styles: get-styles with the token, filtered to the items
 * marked favourite, shown through HairStylesFragment.
 */
class FavouriteHairStylesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite_hair_styles)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Favourites"

        // An empty token is taken to mean the user is signed out.
        val token = UserPrefs(this, "PREF_USER").getToken()
        when {
            token.isEmpty() -> {
                findViewById<View>(R.id.pbFavourites).hideView()
                DialogUtils.showConfirmDialog(this, "Please Login", "Login is required to see favourites", "OK",
                        Runnable {
                            openActivity(LoginActivity::class.java)
                            finish()
                        }, "Not now", Runnable { finish() })
            }
            isNetworkAvailable(this) ->
                GetRequestTask(stylesListener, "https://backend.example/api/hairtype/get-styles", token).execute()
            else -> {
                findViewById<View>(R.id.pbFavourites).hideView()
                DialogUtils.showNoInternetDialog(this)
            }
        }
    }

    private val stylesListener = object : ResponseListener {
        override fun onStarted(url: String) = logMessage(javaClass, "Connecting to:: $url")

        override fun onSuccess(result: String) {
            findViewById<View>(R.id.pbFavourites).hideView()
            val favourites = ArrayList<Contestant2>()
            try {
                val data = JSONObject(result).getJSONArray("data")
                for (i in 0 until data.length()) {
                    val json = data.getJSONObject(i)
                    // getBoolean throws when the key is missing, which ends the loop through the
                    // catch and keeps the favourites gathered so far.
                    if (!json.getBoolean("favourite")) continue
                    // Same mapping as HairStylesFragment.
                    favourites.add(Contestant2().apply {
                        contestantNumber = json.getInt("id")
                        fullName = json.getString("title")
                        description = json.getString("description")
                        location = json.getString("image")
                        // Every item that reaches this point is a favourite, so each one is marked
                        // selected.
                        selected = true
                        photoUrl = json.getString("video_code")
                        // video_thumb is optional; without it, nickname keeps its default.
                        if (json.has("video_thumb")) nickname = json.getString("video_thumb")
                    })
                }
            } catch (e: JSONException) {
                logMessage(javaClass, e.toString())
            }
            // An empty list, including one cut short by a parse error on its first item, shows the
            // empty text and adds no fragment.
            if (favourites.isEmpty()) {
                findViewById<View>(R.id.tvNoFavourites).showView()
                return
            }
            val fragment = HairStylesFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("STYLES", favourites)
                    putString("ISHAIRTYPE", "hairType")
                }
            }
            // commitAllowingStateLoss lets the replace go through even if the response arrives
            // after the activity has saved its state; that transaction is then not restored.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.favouritesContainer, fragment)
                    .commitAllowingStateLoss()
        }

        override fun onError(result: String) {
            findViewById<View>(R.id.pbFavourites).hideView()
            // A result containing "Error" gets the fixed apology; any other text is shown as the
            // request task passed it.
            DialogUtils.showMessageDialog(this@FavouriteHairStylesActivity,
                    if (result.contains("Error")) "Sorry couldn't load favourites." else result, Runnable { })
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
