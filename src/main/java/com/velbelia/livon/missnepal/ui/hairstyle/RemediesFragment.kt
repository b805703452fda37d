/*
 * Shows two lists, remedies and tips, each row built as a Contestant2 and shown in its own
 * RecyclerView through a RemedyAdapter. In onActivityCreated the lists come from the fragment
 * arguments when present; only when both are absent does it start two GET requests, whose
 * listeners parse the "data" array of each reply and bind the result. Swipe-to-refresh repeats
 * those two requests, but only when no hair type argument was given. The requestInProgress flag
 * and the refresh spinner are shared state, both cleared by resetRefreshState, which the remedies
 * path calls and the tips path never does.
 */
package com.velbelia.livon.missnepal.ui.hairstyle

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.RemedyAdapter
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.model.Contestant2
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.showView

import org.json.JSONException
import org.json.JSONObject
import com.velbelia.livon.missnepal.util.requireView

class RemediesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set when a swipe refresh starts its requests, so further swipes are ignored until
     * resetRefreshState clears it; the first load in onActivityCreated does not set it.
     */
    private var requestInProgress: Boolean = false
    private var remedies : ArrayList<Contestant2>? = null
    private var tips : ArrayList<Contestant2>? = null
    /**
     * Read from the "ISHAIRTYPE" argument; a non-empty value makes swipe-to-refresh only stop the
     * spinner.
     */
    private var hairType : String? = null
    /**
     * Each adapter is assigned only when its list is bound; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var remediesAdapter : RemedyAdapter
    lateinit var tipsAdapter : RemedyAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_remedies, container, false)

    /**
     * On success it hides the loader and shimmer, rebuilds remedies from the reply and binds a new
     * adapter; success, parse failure and error all clear the refresh state while the view exists.
     */
    private val remediesListener = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage("Connecting to:: $urlToConnect")
        }

        // Does nothing once this fragment's view is gone.
        override fun onSuccess(response: String) {
            if (view == null) return
            logMessage("success response $response")
            requireView().findViewById<LinearLayout>(R.id.loaderView).hideView()

            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()

            try {


                // JSONObject and the typed getters throw JSONException on malformed text or a
                // missing or mistyped key, so one bad row abandons the whole list: remedies keeps
                // only the rows parsed before it and no adapter is attached.
                val jsonResponse = JSONObject(response)

                val remediesArray = jsonResponse.getJSONArray("data")

                remedies = arrayListOf()

                // For three rows i runs 0, 1, 2; for an empty array the range 0..-1 is empty, so
                // remedies stays empty and an adapter with no rows is still bound.
                for ( i in 0..(remediesArray.length()-1)){

                    val remediesObject = remediesArray.getJSONObject(i)

                    val remedy = Contestant2()
                    remedy.contestantNumber = remediesObject.getInt("id")
                    remedy.fullName = remediesObject.getString("title")
                    remedy.description = remediesObject.getString("description")
                    remedy.location = remediesObject.getString("image")
                    remedy.selected = remediesObject.getBoolean("favourite")
                    remedy.photoUrl = remediesObject.getString("video_code")

                    remedies!!.add(remedy)

                }

                // Reached only after every row parsed; a JSONException stops the spinner in the
                // catch below.
                resetRefreshState()

                //creating recyclerview
                requireView().findViewById<RecyclerView>(R.id.rvRemedies).layoutManager = LinearLayoutManager(context)
                // A new adapter and layout manager are set on every response, so a refresh
                // rebuilds the list instead of updating the old adapter; context!! throws if the
                // fragment has no context.
                val adapter = RemedyAdapter(context!!, remedies)
                requireView().findViewById<RecyclerView>(R.id.rvRemedies).adapter = adapter
                this@RemediesFragment.remediesAdapter = adapter

            } catch (e: JSONException) {

                logMessage(e.toString())
                resetRefreshState()

            }
        }

        // Remedies and its adapter keep whatever they held before the failed request.
        override fun onError(error: String) {
            if (view == null) return
            resetRefreshState()
            logMessage("error response $error")
        }
    }

    /**
     * Parses tips like remediesListener, but leaves the loader, shimmer, spinner and
     * requestInProgress untouched, so a refresh's state is cleared only by the remedies reply.
     */
    private val tipsListener = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage("Connecting to :: $urlToConnect")
        }

        override fun onSuccess(response: String) {
            if (view == null) return
            logMessage("Success Response $response")
            try {
                val jsonResponse = JSONObject(response)

                val tipsArray = jsonResponse.getJSONArray("data")

                tips = arrayListOf()

                // The title and list are shown only for a non-empty reply; with zero tips they
                // keep the visibility the layout gives them.
                if (tipsArray.length()>0){
                    requireView().findViewById<CustomBoldTextView>(R.id.tipsTitle).apply { showView() }
                    requireView().findViewById<RecyclerView>(R.id.rvTips).apply { showView() }
                }

                for ( i in 0..(tipsArray.length()-1)){

                    val tipsObject = tipsArray.getJSONObject(i)

                    val tip = Contestant2()
                    tip.contestantNumber = tipsObject.getInt("id")
                    tip.fullName = tipsObject.getString("title")
                    tip.description = tipsObject.getString("description")
                    tip.location = tipsObject.getString("image")
                    tip.selected = tipsObject.getBoolean("favourite")
                    tip.photoUrl = tipsObject.getString("video_code")

                    tips!!.add(tip)
                }

                requireView().findViewById<RecyclerView>(R.id.rvTips).layoutManager = LinearLayoutManager(context)
                val adapter = RemedyAdapter(context!!, tips)
                requireView().findViewById<RecyclerView>(R.id.rvTips).adapter = adapter
                this@RemediesFragment.tipsAdapter = adapter
            } catch (e: JSONException) {

                logMessage(e.toString())

            }
        }

        // Unlike remediesListener.onError, this neither checks the view nor resets the refresh
        // state; it only logs.
        override fun onError(error: String) {
            logMessage("error response $error")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Arguments take precedence over the network: each list passed in is bound directly, and
        // requests start only when neither was passed, so passing one list leaves the other
        // unfetched.
        remedies = arguments?.getParcelableArrayList("REMEDIES")
        tips = arguments?.getParcelableArrayList("TIPS")
        hairType = arguments?.getString("ISHAIRTYPE")

        if (remedies!= null){
            // A supplied remedies list needs no loading, so loader and shimmer are dismissed; when
            // only tips are supplied they stay visible.
            requireView().findViewById<LinearLayout>(R.id.loaderView).hideView()

            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()

            //setting the recyclerview
            requireView().findViewById<RecyclerView>(R.id.rvRemedies).layoutManager = LinearLayoutManager(context)
            val adapter = RemedyAdapter(context!!, remedies)
            requireView().findViewById<RecyclerView>(R.id.rvRemedies).adapter = adapter
            this@RemediesFragment.remediesAdapter = adapter

        }
        if (tips!=null){
            //setting the adapter to tips
            requireView().findViewById<RecyclerView>(R.id.rvTips).apply { showView() }
            requireView().findViewById<RecyclerView>(R.id.rvTips).layoutManager = LinearLayoutManager(context)
            val adapter = RemedyAdapter(context!!, tips)
            requireView().findViewById<RecyclerView>(R.id.rvTips).adapter = adapter
            this@RemediesFragment.tipsAdapter = adapter
        }

        if (remedies==null&&tips==null){

            // Both requests start at once with no ordering between their replies.
            if (isNetworkAvailable(context!!)) {
                val remediesTask = GetRequestTask(remediesListener, "https://clients.example/app/api/hairtype/get-remedies")
                remediesTask.execute()//get remedies


                val tipsTask = GetRequestTask(tipsListener, "https://clients.example/app/api/hairtype/get-tips")
                tipsTask.execute()//get tips
            }else{

                // Offline with nothing supplied, no request is made and no dialog is shown; the
                // spinner is reset only if it is already showing.
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.remediesSwipeRefresh).isRefreshing){
                    resetRefreshState()
                }

            }




        }

        //setting the swipe to refresh to the swipeRefreshLayout
        requireView().findViewById<SwipeRefreshLayout>(R.id.remediesSwipeRefresh).setOnRefreshListener(this)

        // The refresh listener is registered in every branch, including when lists came from
        // arguments; onRefresh decides whether anything is fetched.
        requireView().findViewById<SwipeRefreshLayout>(R.id.remediesSwipeRefresh).setColorSchemeColors(ContextCompat.getColor(context!!, R.color.theme_color))

    }


    override fun onRefresh() {
        // A null or empty hairType allows a refetch; otherwise the else branch just stops the
        // spinner, leaving argument-supplied lists as they are.
        if (hairType.isNullOrEmpty()){

            // While a refresh's requests are pending, further swipes do nothing until the remedies
            // reply reaches resetRefreshState.
            if (!requestInProgress){
                if (isNetworkAvailable(context!!)) {
                    requestInProgress = true
                    val remediesTask = GetRequestTask(remediesListener, "https://clients.example/app/api/hairtype/get-remedies")
                    remediesTask.execute()//get remedies


                    val tipsTask = GetRequestTask(tipsListener, "https://clients.example/app/api/hairtype/get-tips")
                    tipsTask.execute()//get tips
                }else{

                    // Offline, the spinner is stopped and a no-internet dialog shown instead of a
                    // request.
                    resetRefreshState()
                    DialogUtils.showNoInternetDialog(context!!)

                }

            }

        }else{
            resetRefreshState()
        }
    }
    /**
     * Clears the spinner and the onRefresh guard together so a later swipe can start new requests.
     */
    private fun resetRefreshState() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.remediesSwipeRefresh).isRefreshing = false
        requestInProgress = false
    }

    /**
     * Delegates to the two-argument util logMessage, passing this fragment's class.
     */
    private fun logMessage(message: String){
        logMessage(javaClass, message)
    }

}
