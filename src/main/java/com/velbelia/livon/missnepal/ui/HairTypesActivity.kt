/*
 * Shows one hair type passed in through the launching intent, fetches the remedies and styles
 * linked to its category, and lays them out as tabs in a ViewPager. onCreate starts a
 * GetRequestTask that reports back to responseListener. The listener parses the JSON reply into
 * the Contestant2 lists and the has-flags, which both this activity and setupPager read. Every way
 * the request can end (success, parse exception or error) calls setupPager, so the tabs are built
 * from whatever was parsed before that point.
 */
package com.velbelia.livon.missnepal.ui

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.TabPagerAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.model.Contestant2
import com.velbelia.livon.missnepal.model.Message
import com.velbelia.livon.missnepal.ui.hairstyle.HairStylesFragment
import com.velbelia.livon.missnepal.ui.hairstyle.HairTypeDetailFragment
import com.velbelia.livon.missnepal.ui.hairstyle.RemediesFragment
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import org.json.JSONObject

class HairTypesActivity : AppCompatActivity() {

    /**
     * Read from the "HairType" extra in onCreate. When it is null, setupPager adds no detail tab
     * and leaves the loader view visible.
     */
    private var hairType: Message? = null
    /**
     * Filled in onSuccess and handed to the fragments through Bundles in setupPager. They are
     * ArrayLists because putParcelableArrayList needs that type.
     */
    private val remedies = ArrayList<Contestant2>()
    private val tips = ArrayList<Contestant2>()
    private val styles = ArrayList<Contestant2>()
    private lateinit var fragmentPagerAdapter: TabPagerAdapter
    /**
     * These flags are set only after a whole array has been parsed. setupPager uses them to decide
     * which tabs to create.
     */
    var hasRemedies = false
    var hasTips = false
    var hasStyles = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hair_types)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        hairType = intent.getParcelableExtra("HairType")

        // Without a network no request is sent, so setupPager never runs and the pager gets no
        // adapter.
        if (isNetworkAvailable(this)) {
            // Whether a token is stored decides if the request carries it or passes null instead.
            val hasToken = UserPrefs(this, "PREF_USER").getToken().isNotEmpty()
            if (hasToken)
                GetRequestTask(
                    responseListener,
                    "https://api.example/api/hairtype/get-by-hairtype/" + hairType?.category,
                    UserPrefs(this, "PREF_USER").getToken()
                ).execute()
            else GetRequestTask(
                responseListener,
                "https://api.example/api/hairtype/get-by-hairtype/" + hairType?.category,
                null
            ).execute()
        } else DialogUtils.showNoInternetDialog(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }


    /**
     * The callback given to GetRequestTask. The activity keeps it in a field so that it can be
     * passed to the task in onCreate.
     */
    private val responseListener = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage("connecting to $urlToConnect")
        }

        override fun onSuccess(response: String) {
            try {
                logMessage(response)
                //parse json string
                val resp = JSONObject(response)
                val data = resp.getJSONObject("data")


                // Each element needs "id", "title", "description", "image", "favourite" and
                // "video_code". A missing key throws partway through the loop. Items added before
                // that stay in the list, but the flag below is never set, so their tab is not
                // shown.
                if (data.has("Remedies")) {
                    val remedies = data.getJSONArray("Remedies")
                    for (i in 0 until remedies.length()) {
                        val remedy = remedies.getJSONObject(i)
                        // The fields of Contestant2 are reused for this data: title goes to
                        // fullName, image to location, favourite to selected, video_code to
                        // photoUrl and video_thumb to nickname. Only video_thumb is optional, so
                        // it is checked with has().
                        val contestant = Contestant2().apply {
                            this.contestantNumber = remedy.getInt("id")
                            this.fullName = remedy.getString("title")
                            this.description = remedy.getString("description")
                            this.location = remedy.getString("image")
                            this.selected = remedy.getBoolean("favourite")
                            this.photoUrl = remedy.getString("video_code")
                            if (remedy.has("video_thumb")) {
                                this.nickname = remedy.getString("video_thumb")
                            }
                        }
                        this@HairTypesActivity.remedies.add(contestant)
                    }
                    // An empty "Remedies" array still sets the flag, which produces an empty
                    // Remedies/Tips tab.
                    hasRemedies = true
                }
                if (data.has("Tips")) {
                    val tips = data.getJSONArray("Tips")
                    if (tips.length() > 0) {
                        for (i in 0 until tips.length()) {
                            val tip = tips.getJSONObject(i)
                            val contestant = Contestant2().apply {
                                this.contestantNumber = tip.getInt("id")
                                this.fullName = tip.getString("title")
                                this.description = tip.getString("description")
                                this.location = tip.getString("image")
                                this.selected = tip.getBoolean("favourite")
                                this.photoUrl = tip.getString("video_code")
                                if (tip.has("video_thumb")) {
                                    this.nickname = tip.getString("video_thumb")
                                }
                            }
                            this@HairTypesActivity.remedies.add(contestant)
                        }
                        hasRemedies = true
                    }
                }
                // Parsed the same way as remedies, into the styles list, and the flag is again set
                // only once the loop has finished.
                if (data.has("Styles")) {
                    val styles = data.getJSONArray("Styles")
                    for (i in 0 until styles.length()) {
                        val style = styles.getJSONObject(i)
                        val contestant = Contestant2().apply {
                            this.contestantNumber = style.getInt("id")
                            this.fullName = style.getString("title")
                            this.description = style.getString("description")
                            this.location = style.getString("image")
                            this.selected = style.getBoolean("favourite")
                            this.photoUrl = style.getString("video_code")
                            if (style.has("video_thumb")) {
                                this.nickname = style.getString("video_thumb")
                            }
                        }
                        this@HairTypesActivity.styles.add(contestant)
                    }
                    hasStyles = true
                }
                setupPager(hasRemedies, hasTips, hasStyles)
            } catch (e: Exception) {
                logMessage(e.localizedMessage)
                setupPager(hasRemedies, hasTips, hasStyles)
            }
        }

        // If nothing was parsed, at most the detail tab appears.
        override fun onError(error: String) {
            setupPager(hasRemedies, hasTips, hasStyles)
        }
    }

    /**
     * Creates a new adapter on every call. Tabs are added in a fixed order (Hair Type,
     * Remedies/Tips, Hair Styles), and each is skipped when its condition fails. For example, with
     * hairType present, Remedies present and no Styles, the pager gets two tabs.
     */
    private fun setupPager(hasRemedies: Boolean, hasTips: Boolean, hasStyles: Boolean) {
        fragmentPagerAdapter = TabPagerAdapter(supportFragmentManager, this)
        if (hairType != null) {
            // The loader is hidden and the shimmer stopped only inside this branch, so a null
            // hairType leaves both running.
            findViewById<LinearLayout>(R.id.loaderView).hideView()
            findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
            val hairTypeDetailFragment = HairTypeDetailFragment().apply {
                val data = Bundle()
                data.putParcelable("HAIR_TYPE", hairType)
                if (hasTips) {
                    data.putParcelableArrayList("TIPS", tips)
                }
                arguments = data
            }
            fragmentPagerAdapter.addFragment(
                hairTypeDetailFragment,
                "Hair Type"
            )
        }
        if (hasRemedies) {
            val remediesFragment = RemediesFragment().apply {
                val data = Bundle()
                // The fragment reads the list back from the arguments using the "REMEDIES" key.
                data.putParcelableArrayList("REMEDIES", remedies)
                data.putString("ISHAIRTYPE", "hairType")
                arguments = data
            }
            fragmentPagerAdapter.addFragment(
                remediesFragment,
                "Remedies/Tips"
            )
        }

        if (hasStyles) {
            val hairStylesFragment = HairStylesFragment().apply {
                val data = Bundle()
                data.putParcelableArrayList("STYLES", styles)
                data.putString("ISHAIRTYPE", "hairType")
                arguments = data
            }
            fragmentPagerAdapter.addFragment(
                hairStylesFragment,
                "Hair Styles"
            )
        }
        findViewById<ViewPager>(R.id.hairTypesViewPager).adapter = fragmentPagerAdapter
        // A limit of 3 keeps up to three pages on each side of the current one alive. That covers
        // all three possible tabs, so none is destroyed while swiping.
        findViewById<ViewPager>(R.id.hairTypesViewPager).offscreenPageLimit = 3
        // Always opens on the first tab that was added, which is the detail tab whenever hairType
        // is present.
        findViewById<ViewPager>(R.id.hairTypesViewPager).currentItem = 0
    }

    /**
     * Forwards to the shared util logMessage, passing this class along with the message.
     */
    private fun logMessage(msg: String) {
        com.velbelia.livon.missnepal.util.logMessage(javaClass, msg)
    }
}
