/*
 * Shows a two-column grid of hair styles, taken either from the fragment's arguments or from a GET
 * request, and lets the user toggle favourites. onActivityCreated wires up the bottom sheet and
 * swipe-refresh, then either shows the passed-in list or starts a request. styleCallback parses
 * that request's response into Contestant2 items before setupRecyclerView binds them.
 * Pull-to-refresh repeats the request only when no hair type argument is set, with isLoading
 * blocking overlapping refreshes until resetRefreshing clears it. Favourite taps from the adapter
 * post the new state through favouriteCallback, which only logs the outcome.
 */
package com.velbelia.livon.missnepal.ui.hairstyle

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.facebook.shimmer.ShimmerFrameLayout
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.HairStylesAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.PostRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.model.Contestant2
import com.velbelia.livon.missnepal.ui.LoginActivity
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.openActivity
import org.json.JSONException
import org.json.JSONObject
import com.velbelia.livon.missnepal.util.requireView

class HairStylesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    HairStylesAdapter.OnFavouriteClickListener {

    /**
     * Null until arguments supply a list or a response is parsed; a non-null value at
     * onActivityCreated skips the network fetch, and setupRecyclerView requires it to be non-null.
     */
    private var styles : ArrayList<Contestant2>? = null
    private var hairStyleAdapter: HairStylesAdapter? = null
    /**
     * Read from "ISHAIRTYPE"; any non-empty value turns pull-to-refresh into a no-op that only
     * stops the spinner.
     */
    private var hairType : String? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>


    /**
     * Shared by the initial load and every refresh, so both paths end in the same parsing and
     * rebinding.
     */
    private val styleCallback : ResponseListener = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logDebug("Connecting to:: $urlToConnect")
        }

        override fun onSuccess(response: String) {
            // The request can finish after the view is destroyed; returning here keeps requireView
            // from throwing.
            if (view == null) return
            logDebug("hairstyle response $response")
            val loaderView = requireView().findViewById<LinearLayout>(R.id.loaderView)
            loaderView.hideView()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
            try {
                // Server fields are stored in reused Contestant2 fields: id into contestantNumber,
                // title into fullName, image into location, favourite into selected, video_code
                // into photoUrl and the optional video_thumb into nickname. Any other missing key
                // throws JSONException, so the grid is not rebound.
                val data = JSONObject(response).getJSONArray("data")
                // A fresh list replaces the old one, so a refresh rebuilds the styles rather than
                // appending to them.
                styles = ArrayList()
                logMessage(data.javaClass,"hairstyle array length ${data.length()}")
                for (i in 0 until data.length()){
                    val styleData = data.getJSONObject(i)
                    val style = Contestant2()
                    style.contestantNumber = styleData.getInt("id")
                    style.fullName = styleData.getString("title")
                    style.description = styleData.getString("description")
                    style.location = styleData.getString("image")
                    style.selected = styleData.getBoolean("favourite")
                    style.photoUrl = styleData.getString("video_code")
                    if (styleData.has("video_thumb")) {
                        style.nickname = styleData.getString("video_thumb")
                    }
                    styles!!.add(style)
                }

                // Stops the spinner and clears isLoading before the grid is rebuilt with the new
                // list.
                resetRefreshing()
                setupRecyclerView()

            }catch (e: JSONException){
                logDebug(e.toString())
                resetRefreshing()
            }

        }

        override fun onError(error: String) {
            if (view == null) return
            resetRefreshing()
            // Only this exact message logs the user out and opens the login screen; any other
            // error just stops the spinner and is logged.
            if (error == "User unauthenticated."){
                DialogUtils.showMessageDialog(context!!,"Please login to Continue", Runnable {
                    UserPrefs(context!!, "PREF_USER").logout()
                    startActivity(Intent(context!!, LoginActivity::class.java))
                })
            }
            logDebug("error response $error")
        }
    }

    /**
     * The toast in onFavouriteClick is shown before this reports back, and neither success nor
     * error changes the list.
     */
    private val favouriteCallback : ResponseListener = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logDebug("connecting to:: $urlToConnect")
        }

        override fun onSuccess(response: String) {
            logDebug("success  $response")
        }

        override fun onError(error: String) {
            logDebug("error $error")
        }
    }

    /**
     * Set only by onRefresh and cleared by resetRefreshing; the first load in onActivityCreated
     * does not set it.
     */
    private var isLoading = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hair_styles, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The sheet callback does nothing; the close icon below collapses the sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.imageGalleryBottomSheet))
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }

        })
        styles = arguments?.getParcelableArrayList("STYLES")
        hairType = arguments?.getString("ISHAIRTYPE")
        requireView().findViewById<SwipeRefreshLayout>(R.id.hairStyleSwipeRefresh).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.hairStyleSwipeRefresh)
            .setColorSchemeColors(ContextCompat.getColor(context!!, R.color.theme_color))
        // A network fetch happens only when no list was passed in; when offline, nothing is
        // requested and the shimmer loader stays on screen.
        if (styles == null) {
            if (isNetworkAvailable(context!!)) {
                // The token is sent only when a non-empty one is stored, otherwise the request
                // goes out without it.
                if (UserPrefs(context!!, "PREF_USER").getToken().isNotEmpty()){
                    val token = UserPrefs(context!!, "PREF_USER").getToken()
                    GetRequestTask(styleCallback, "https://backend.example/api/hairtype/get-styles", token).execute()
                } else {
                    GetRequestTask(styleCallback, "https://backend.example/api/hairtype/get-styles").execute()
                }

            }
        } else {
            // A passed-in list is shown at once, hiding the loader the same way the success
            // callback does.
            val loaderView = requireView().findViewById<LinearLayout>(R.id.loaderView)
            loaderView.hideView()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
            setupRecyclerView()
        }
    }

    override fun onRefresh() {
        // Reloads only when hairType is null or empty; otherwise the list came with the arguments,
        // so the spinner is simply stopped.
        if (hairType==null ||hairType?.length==0) {

            // While a refresh request is running, further swipes are ignored; that request's
            // callback resets the spinner.
            if (!isLoading) {
                if (isNetworkAvailable(context!!)) {
                    isLoading = true
                    val token = UserPrefs(context!!, "PREF_USER").getToken()
                    if (token.isNotEmpty()) {
                        GetRequestTask(
                            styleCallback,
                            "https://backend.example/api/hairtype/get-styles",
                            token
                        ).execute()
                    } else {
                        GetRequestTask(
                            styleCallback,
                            "https://backend.example/api/hairtype/get-styles"
                        ).execute()
                    }
                } else {
                    resetRefreshing()
                    DialogUtils.showNoInternetDialog(context!!)
                }
            }
        } else {
            resetRefreshing()
        }

    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvhairStyles).layoutManager = GridLayoutManager(context, 2)
        hairStyleAdapter  = HairStylesAdapter(context, styles!!)
        requireView().findViewById<RecyclerView>(R.id.rvhairStyles).adapter = hairStyleAdapter
        // Toggles from the adapter are handled by onFavouriteClick.
        hairStyleAdapter!!.setFavouriteClickListener(this)

    }

    /**
     * position indexes styles, the same list handed to the adapter. For example, status true at
     * position 0 shows "<fullName of item 0> added to favourites". Without a token a login prompt
     * appears instead, and its "Not now" button does nothing.
     */
    override fun onFavouriteClick(view: View, position: Int, resourceId: String, status: Boolean) {
        val token = UserPrefs(context!!, "PREF_USER").getToken()
        if (token.isNotEmpty()) {
            val favourite = JSONObject()
            favourite.put("id", resourceId)
            favourite.put("favourite", status)
            // For resourceId "12" and status true the body is {"id":"12","favourite":true}; id
            // goes out as a JSON string.
            PostRequestTask(
                favouriteCallback,
                "https://backend.example/api/favourite/save",
                token
            ).execute(favourite.toString())

            // The toast reflects the requested state at once rather than waiting for the server's
            // reply.
            if (status) {
                Toast.makeText(
                    context,
                    "${styles?.get(position)?.fullName} added to favourites",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    context,
                    "${styles?.get(position)?.fullName} removed from favourites",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            logDebug("token empty show dialog")
            DialogUtils.createConfirmDialog(context!!,"Please Login","Login is required to add favourites","OK",Runnable {
                context!!.openActivity(LoginActivity::class.java)
            },"Not now", Runnable {
            }).show()
        }
    }

    /**
     * Must run on each finished refresh, or isLoading stays true and later swipes are ignored.
     */
    private  fun resetRefreshing(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.hairStyleSwipeRefresh).isRefreshing = false
        isLoading = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Logs tagged with this fragment's class.
     */
    private fun logDebug(message: String){
        logMessage(javaClass,message)
    }
}
