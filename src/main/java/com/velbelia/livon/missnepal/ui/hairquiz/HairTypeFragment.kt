/*
 * Builds a screen from three parts that load separately: an image slider, one poll question and a
 * list of hair types. Each part is fetched by its own GET request, and a ResponseListener parses
 * the JSON and updates the views. onActivityCreated wires the swipe-to-refresh layout and the list
 * adapter, draws any cached slider JSON at once, and then starts all three fetches; onResume and
 * onRefresh fetch again. The poll and hairTypes fields are state shared between the callbacks and
 * the render methods. Tapping an unanswered poll option posts the answer and redraws the poll with
 * the returned percentages, or offers a login dialog when no token is stored.
 */
package com.velbelia.livon.missnepal.ui.hairquiz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.facebook.shimmer.ShimmerFrameLayout
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.HairTypesAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.PostRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.customviews.sliders.BaseSliderView
import com.velbelia.livon.missnepal.customviews.sliders.DefaultSliderView
import com.velbelia.livon.missnepal.customviews.sliders.SliderLayout
import com.velbelia.livon.missnepal.model.Message
import com.velbelia.livon.missnepal.model.Question
import com.velbelia.livon.missnepal.model.Rating
import com.velbelia.livon.missnepal.model.Selection
import com.velbelia.livon.missnepal.ui.EveningAtSixActivity
import com.velbelia.livon.missnepal.ui.LoginActivity
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.ProgressBarAnimation
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.getJsonMessage
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.showView
import org.json.JSONException
import org.json.JSONObject
import com.velbelia.livon.missnepal.util.requireView

/**
 * Implements OnRefreshListener itself so that onActivityCreated can register this with the
 * SwipeRefreshLayout.
 */
class HairTypeFragment: Fragment(), SwipeRefreshLayout.OnRefreshListener {


    /**
     * Holds the first question of type "poll" from the questions response. Once set it is never
     * cleared, so later poll responses stop at the first loop iteration and leave the shown poll
     * unchanged. Its hint holds the chosen option id as text and required holds the answered flag.
     */
    private var poll: Question? = null
    /**
     * Guards onRefresh against starting a second round of fetches; it is set in onRefresh and
     * cleared only by finishRefresh.
     */
    private var isRefreshing = false


    /**
     * Created in onActivityCreated before the hair type request starts, so it exists when that
     * callback calls notifyDataSetChanged.
     */
    lateinit var hairTypeListAdapter: HairTypesAdapter


    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same list object.
     */
    private var hairTypes = ArrayList<Message>()

    /**
     * Parses the questions response into poll, then renders either the results or the clickable
     * options, depending on the answered flag.
     */
    private val pollCallback = object : ResponseListener {

        override fun onStarted(urlToConnect: String) {
            logDebug("Connecting to :: $urlToConnect")
        }

        override fun onSuccess(response: String) {
            // Returns when the fragment has no view, since the rendering below looks views up
            // through requireView.
            if(view == null) return
            logDebug(response)
            try {
                val mainObject = JSONObject(response)
                val jsonData = mainObject.getJSONArray("data")

                for (i in 0 until jsonData.length()){

                    // Only the first poll question in the response is shown
                    if(poll!=null) break

                    val jsonQuestion = jsonData.getJSONObject(i)

                    if(jsonQuestion.getString("type")=="poll"){

                        // The evening show image is revealed only when the response contains a
                        // poll question.
                        requireView().findViewById<ImageView>(R.id.ivEveningShow).showView()

                        poll = Question()
                        poll?.type = jsonQuestion.getString("type")
                        poll?.position = jsonQuestion.getInt("id")
                        poll?.question  = jsonQuestion.getString("question")
                        poll?.required = jsonQuestion.getBoolean("answered")


                        // Answered polls carry the user's choice in answer and a percentage per
                        // option. For example, answer 7 with options 5 and 7 stores hint "7", and
                        // showAnsweredPoll then draws option 7 with the user-answer row.
                        if(jsonQuestion.getBoolean("answered")){
                            poll?.hint = jsonQuestion.getInt("answer").toString()

                            val jsonOptions = jsonQuestion.getJSONArray("options")

                            for(j in 0 until jsonOptions.length()){
                                val jsonOption = jsonOptions.getJSONObject(j)
                                val rating = Rating()
                                rating.answer = jsonOption.getString("value")
                                rating.position = jsonOption.getInt("id")
                                rating.votes = jsonOption.getInt("percentage")
                                poll?.choices?.add(rating)
                            }

                            showAnsweredPoll()
                            requireView().findViewById<CardView>(R.id.cvPoll).showView()
                        }else{

                            // Unanswered polls only need each option's text and id; votes stay
                            // unset and showUnansweredPoll never reads them.
                            val jsonOptions = jsonQuestion.getJSONArray("options")

                            for(j in 0 until jsonOptions.length()){
                                val jsonOption = jsonOptions.getJSONObject(j)
                                val rating = Rating()
                                rating.answer = jsonOption.getString("value")
                                rating.position = jsonOption.getInt("id")
                                poll?.choices?.add(rating)
                            }

                            showUnansweredPoll()
                            requireView().findViewById<CardView>(R.id.cvPoll).showView()

                        }
                    }
                }

            }catch (exception: JSONException){
                // A missing or mistyped field stops parsing of the remaining questions; poll may
                // already be set at that point, holding only the choices read so far.
                logDebug(exception.toString())
            }
        }

        override fun onError(error: String) {
            logDebug(error)
        }


    }


    /**
     * Replaces the hair type list with the server's data and ends the refresh indicator on
     * success, on parse failure and on error. A refresh started in onRefresh is therefore released
     * by this callback.
     */
    private val hairTypeCallback = object : ResponseListener {

        override fun onStarted(urlToConnect: String) {
            logDebug("Connecting to:: $urlToConnect")
        }

        override fun onSuccess(response: String) {
            if(view == null) return
            // Cleared before parsing; the adapter is notified only after every entry has been
            // read.
            hairTypes.clear()
            val loaderView = requireView().findViewById<LinearLayout>(R.id.loaderView)
            loaderView.hideView()

            val shimmerLayout= requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
            shimmerLayout.stopShimmer()

            try{
                val mainObject = JSONObject(response)
                val jsonData = mainObject.getJSONArray("data")

                for(i in 0 until jsonData.length()){
                    val jsonHairType = jsonData.getJSONObject(i)

                    val hairType = Message()

                    // Each entry maps id to position, title to headline, slug to category and
                    // image to imageUrl. For example, {id:3, title:"Curly", slug:"curly"} becomes
                    // a Message with position 3, headline Curly and category curly.
                    hairType.position = jsonHairType.getInt("id")
                    hairType.headline = jsonHairType.getString("title")
                    hairType.category = jsonHairType.getString("slug")
                    hairType.description = jsonHairType.getString("description")

                    hairType.imageUrl = jsonHairType.getString("image")

                    hairTypes.add(hairType)
                }


                hairTypeListAdapter.notifyDataSetChanged()
                finishRefresh()

            }catch (e: Exception){
                // Catches any exception, not only JSONException, so the refresh state is reset on
                // any failure while parsing.
                finishRefresh()
                logDebug(e.localizedMessage)
            }

        }

        override fun onError(error: String) {
            if(view == null) return
            logDebug("Error from callback GET_HAIR_TYPES $error")
            finishRefresh()
        }
    }

    /**
     * Parsed slider entries; loadSliders clears and refills this list on each call.
     */
    private var sliderItems = ArrayList<Selection>()


    /**
     * Swaps the slider spinner for the slider area and rebuilds the slider only when the response
     * differs from the cached copy.
     */
    private val sliderCallback = object : ResponseListener{

        override fun onStarted(urlToConnect: String) {
            logDebug("connecting to :$urlToConnect")
        }

        override fun onSuccess(response: String) {
            if(view == null) return
            requireView().findViewById<ConstraintLayout>(R.id.progressbarSlider).hideView()
            requireView().findViewById<ConstraintLayout>(R.id.clMainSlider).showView()

            // Rebuild the slider only when the cached content changed
            if(UserPrefs(requireContext(),"PREF_CONTENT").getSlider() != response){
                // loadSliders writes the response to the cache before parsing it, so the next
                // comparison is made against this response even if parsing fails.
                loadSliders(response)
            }
        }

        override fun onError(error: String) {

            if(view == null) return
            requireView().findViewById<ConstraintLayout>(R.id.progressbarSlider).hideView()
            // An error text without the word "Error" is treated as a JSON body, and its message is
            // extracted and shown. Otherwise a fixed retry text is shown. Both dialogs get an
            // action whose run does nothing.
            if (!error.contains("Error")){
                val message = getJsonMessage(error)
                DialogUtils.showMessageDialog(requireContext(),message,DismissAction.NO_OP)
            }else{
                DialogUtils.showMessageDialog(requireContext(),"Couldn't refresh data.Please try again.",RetryAction.NO_OP)
            }



        }


    }

    override fun onResume() {
        super.onResume()
        // Fetches the poll each time the fragment resumes. On first show, onActivityCreated has
        // already started a poll fetch; once either response sets poll, the other stops at its
        // first iteration.
        fetchPoll()
    }

    /**
     * Starts all three fetches together. Only the hair type callback calls finishRefresh, so the
     * swipe indicator stays on until that response or its error arrives. Without network, the
     * indicator is stopped at once and a dialog is shown.
     */
    override fun onRefresh() {
        if(!isRefreshing){
            if(isNetworkAvailable(requireContext())){
                isRefreshing = true
                fetchPoll()
                fetchHairTypes()
                fetchSliders()
            }else{
                finishRefresh()
                DialogUtils.showNoInternetDialog(requireContext())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflates without attaching to the container; views are looked up later, in
        // onActivityCreated and the callbacks.
        return inflater.inflate(R.layout.fragment_hair_types, container, false)
    }

    /**
     * Every step here looks views up through requireView, so it relies on onCreateView having
     * already returned the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<SwipeRefreshLayout>(R.id.hairTypeSwipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.hairTypeSwipeRefreshLayout).setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.theme_color))

        requireView().findViewById<RecyclerView>(R.id.rvHairTypeList).layoutManager = LinearLayoutManager(context)

        // The adapter is given hairTypes itself, which the hair type callback later fills.
        hairTypeListAdapter = HairTypesAdapter(context,hairTypes)

        requireView().findViewById<RecyclerView>(R.id.rvHairTypeList).adapter = hairTypeListAdapter

        val savedSlider = UserPrefs(requireContext(), "PREF_CONTENT").getSlider()

        // With an empty cache, the slider spinner shows until the network response arrives.
        // Otherwise the cached JSON is drawn at once, and the request replaces it only if the
        // content changed.
        if (savedSlider.isEmpty()){
            requireView().findViewById<ConstraintLayout>(R.id.progressbarSlider).showView()
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.clMainSlider).showView()
            loadSliders(UserPrefs(requireContext(), "PREF_CONTENT").getSlider())
        }


        // The three requests run independently; none of them reads another's result.
        fetchSliders()
        fetchPoll()
        fetchHairTypes()

        requireView().findViewById<ImageView>(R.id.ivEveningShow).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                val intent = Intent(context, EveningAtSixActivity::class.java)
                // Casts the context to Activity to build a shared-element transition named
                // eveningShow on the evening show image.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity,
                    requireView().findViewById<ImageView>(R.id.ivEveningShow),
                    "eveningShow")
                startActivity(intent, options.toBundle())

            }

        })

        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Sends the stored user token when there is one; otherwise it requests the questions without
     * it. Offline, it only stops a swipe refresh that is showing, and no dialog appears.
     */
    private fun fetchPoll(){
        if(isNetworkAvailable(requireContext())){
            val token = UserPrefs(requireContext(), "PREF_USER").getToken()

            if(token.isEmpty()){

                GetRequestTask(pollCallback,"https://api.example/api/get-questions")
                    .execute()

            }else{

                GetRequestTask(pollCallback,"https://api.example/api/get-questions",token)
                    .execute()
            }
        }else{
            if(requireView().findViewById<SwipeRefreshLayout>(R.id.hairTypeSwipeRefreshLayout).isRefreshing){
                finishRefresh()
            }
        }
    }

    /**
     * Unlike the other fetches, this one shows the no-internet dialog when offline. onRefresh only
     * calls it after its own network check passes.
     */
    private fun fetchSliders(){
        if(isNetworkAvailable(requireContext())){
            GetRequestTask(sliderCallback,"https://api.example/api/get-slider")
                .execute()
        }else{
            DialogUtils.showNoInternetDialog(requireContext())
        }
    }

    private  fun fetchHairTypes(){
        if(isNetworkAvailable(requireContext())){
            GetRequestTask(hairTypeCallback,"https://api.example/api/hairtype/get-all")
                .execute()
        }else{
            // Offline, the only action is to stop a swipe refresh that is already running.
            if(requireView().findViewById<SwipeRefreshLayout>(R.id.hairTypeSwipeRefreshLayout).isRefreshing){
                finishRefresh()
            }
        }
    }


    /**
     * Caches the raw JSON, then maps each entry of data into a Selection: image_url into message,
     * title into token and the boolean url into success. The list then goes to showSliders. Any
     * exception is only logged, and the slider view is left as it was.
     */
    private fun loadSliders(json: String) {
        UserPrefs(requireContext(), "PREF_CONTENT").setSlider(json)
        try{

            sliderItems.clear()
            val mainObject = JSONObject(json)
            val sliders = mainObject.getJSONArray("data")
            for(i in 0 until sliders.length()){

                val slider = Selection()
                val jsonObject = sliders.getJSONObject(i)
                slider.message = jsonObject.getString("image_url")
                slider.token = jsonObject.getString("title")
                slider.success = jsonObject.getBoolean("url")

                sliderItems.add(slider)
            }

            showSliders(sliderItems)

        }catch (e: Exception){

            logDebug(e.localizedMessage)
        }
    }

    /**
     * Clears the slider view and adds one DefaultSliderView per item, loaded from its message URL;
     * a null message throws at the !! operator. The slider then uses the Accordion transformer and
     * a duration of 5000 ms.
     */
    private fun showSliders(list: ArrayList<Selection>) {
        logDebug("sliderList size :: ${list.size}")
        requireView().findViewById<SliderLayout>(R.id.mainSliderLayout).removeAllSliders()
        for(i in 0 until list.size){
            val defaultSliderView = DefaultSliderView(requireContext())
            logDebug("sliderList image :: ${list[i].message!!}")

            defaultSliderView.setUrl(list[i].message!!)
                .setOnSliderClickListener(SliderListener())

            requireView().findViewById<SliderLayout>(R.id.mainSliderLayout).addSlider(defaultSliderView)
        }



        requireView().findViewById<SliderLayout>(R.id.mainSliderLayout).setPresetTransformer(SliderLayout.PresetTransformer.Accordion)
        requireView().findViewById<SliderLayout>(R.id.mainSliderLayout).setDuration(5000L)

    }


    /**
     * Its click callback is empty, so tapping a slide does nothing.
     */
    class SliderListener : BaseSliderView.OnSliderClickListener {

        override fun onSliderClick(slider: BaseSliderView) {

        }
    }


    /**
     * Clears both the swipe indicator and the isRefreshing guard. It needs the fragment's view, so
     * it is only reached from paths that have a view.
     */
    private fun finishRefresh(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.hairTypeSwipeRefreshLayout).isRefreshing = false
        isRefreshing = false
    }



    /**
     * Redraws the options as result rows: the option whose id equals hint uses
     * row_poll_user_answer, and the rest use row_poll_answered. It requires poll, hint and each
     * choice's votes to be non-null, because the !! operators throw otherwise.
     */
    private fun showAnsweredPoll(){
        requireView().findViewById<CustomRegularTextView>(R.id.tvQuestion).text = poll?.question
        requireView().findViewById<LinearLayout>(R.id.llOptions).removeAllViews()

        val count = poll!!.choices.size
        for(j in 0 until count){
            val inflater = LayoutInflater.from(context)

            val view : View = if(poll!!.choices[j].position != poll!!.hint!!.toInt()){
                inflater.inflate(R.layout.row_poll_answered,null)
            }else{
                inflater.inflate(R.layout.row_poll_user_answer,null)
            }
            val pb = view.findViewById<ProgressBar>(R.id.percentProgressbar)

            // Each bar passes 100 and the option's percentage to ProgressBarAnimation, which runs
            // for 1500 ms. With votes of 40, the label below reads "40 %".
            val anim = ProgressBarAnimation(pb,
                100f, poll!!.choices[j].votes!!.toFloat())
            anim.duration = 1500
            pb.startAnimation(anim)

            val tvOption = view.findViewById<CustomRegularTextView>(R.id.tvOption)
            val tvVotes = view.findViewById<CustomRegularTextView>(R.id.tvOptionPercent)

            tvOption.text = poll!!.choices[j].answer
            tvVotes.text = "${poll!!.choices[j].votes} %"
            // The tag holds the option id, and rows are appended in the order of choices.
            view.tag = poll!!.choices[j].position
            requireView().findViewById<LinearLayout>(R.id.llOptions).addView(view,requireView().findViewById<LinearLayout>(R.id.llOptions).childCount)

        }



    }

    /**
     * Draws one clickable row per choice. Each listener keeps the index j, not the option id, and
     * reads poll.choices at tap time.
     */
    private fun showUnansweredPoll(){

        requireView().findViewById<LinearLayout>(R.id.llOptions).removeAllViews()
        requireView().findViewById<CustomRegularTextView>(R.id.tvQuestion).text = poll?.question


        val count = poll!!.choices.size
        for(j in 0 until count){
            val inflater = LayoutInflater.from(context)

            val view = inflater.inflate(R.layout.row_poll_normal,null)

            view.tag = poll?.choices?.get(j)?.position
            val tvOption = view.findViewById<CustomRegularTextView>(R.id.tvOption)

            tvOption.text = poll!!.choices[j].answer

            view.setOnClickListener(PollOptionClickListener(this,j))

            requireView().findViewById<LinearLayout>(R.id.llOptions).addView(view,requireView().findViewById<LinearLayout>(R.id.llOptions).childCount)
        }
    }


    companion object {
        /**
         * With a stored token, posts the tapped choice's id and the poll's id. Without one, it
         * shows a login dialog whose OK opens LoginActivity and whose Cancel runs a no-op.
         */
        class PollOptionClickListener(private val fragment: HairTypeFragment, private val position: Int) : View.OnClickListener {
            override fun onClick(v: View?) {
                if(UserPrefs(fragment.requireContext(), "PREF_USER").getToken().isNotEmpty()){
                    val answerPosition = fragment.poll!!.choices[position].position.toString()
                    val questionId = fragment.poll!!.position!!
                    saveAnswer(fragment,answerPosition,questionId)
                }else{
                    DialogUtils.createConfirmDialog(fragment.requireContext(),"LOGIN","Please login to continue","OK",Runnable {
                        val intent = Intent(fragment.context, LoginActivity::class.java)
                        fragment.startActivity(intent)
                    },"Cancel",CancelAction.NO_OP).show()
                }
            }

            /**
             * Runnable whose run is empty, shared through NO_OP for the Cancel button of the login
             * dialog.
             */
            private class CancelAction : Runnable{

                override fun run() {
                }

                companion object {

                    val NO_OP = CancelAction()
                }
            }
        }

        /**
         * Handles the save response. It reads the votes object and, when it is a poll, replaces
         * choices with the returned options and percentages, then copies answered and answer into
         * required and hint and redraws the poll as answered. The answered rows have no click
         * listeners, so the poll cannot be voted on again from this view.
         */
        class PollAnswerCallback(private val fragment: HairTypeFragment) : ResponseListener {
            override fun onStarted(urlToConnect: String) {

            }

            override fun onSuccess(response: String) {
                if(fragment.view == null) return
                try {
                    val newChoices = ArrayList<Rating>()
                    val mainObject = JSONObject(response)

                    val jsonQuestion = mainObject.getJSONObject("votes")

                    if(jsonQuestion.getString("type")=="poll"){

                        val jsonOptions = jsonQuestion.getJSONArray("options")

                        for(j in 0 until jsonOptions.length()){
                            val jsonOption = jsonOptions.getJSONObject(j)
                            val mRating = Rating()
                            mRating.answer = jsonOption.getString("value")
                            mRating.position = jsonOption.getInt("id")
                            mRating.votes = jsonOption.getInt("percentage")
                            newChoices.add(mRating)
                        }

                        fragment.poll!!.required = jsonQuestion.getBoolean("answered")
                        fragment.poll!!.hint = jsonQuestion.getInt("answer").toString()
                        fragment.poll!!.choices = newChoices
                        fragment.requireView().findViewById<LinearLayout>(R.id.llOptions).removeAllViews()

                        fragment.showAnsweredPoll()
                    }
                }catch (exception: JSONException){
                    fragment.logDebug(exception.toString())
                }

            }

            /**
             * Errors are ignored; the unanswered rows stay on screen and can be tapped again.
             */
            override fun onError(error: String) {
            }
        }


        /**
         * Builds a body such as {"answer":"7","question_id":12}, with the answer sent as text, and
         * posts it together with the stored user token.
         */
        private fun saveAnswer(
            fragment: HairTypeFragment,
            answerPosition: String,
            questionId: Int
        ) {
            val answerInfo = JSONObject()
            answerInfo.put("answer",answerPosition)
            answerInfo.put("question_id",questionId)
            val pollAnswerCallback = PollAnswerCallback(fragment)
            val token = UserPrefs(fragment.requireContext(), "PREF_USER").getToken()
            PostRequestTask(pollAnswerCallback,"https://api.example/api/question/save",token).execute(answerInfo.toString())
        }


    }

    /**
     * Runnable whose run is empty; its NO_OP instance is passed to the message dialog for JSON
     * error bodies in the slider callback.
     */
    class DismissAction : Runnable{

        override fun run() {
        }

        companion object {

            val NO_OP = DismissAction()
        }
    }
    /**
     * Runnable whose run is empty; its NO_OP instance is passed to the fixed-text dialog in the
     * slider error path.
     */
    class RetryAction : Runnable{

        override fun run() {

        }

        companion object {

            val NO_OP = RetryAction()
        }
    }

    /**
     * Sends every message through logMessage tagged with this fragment's class, including messages
     * from the anonymous callbacks.
     */
    private fun logDebug(message: String) {
        logMessage(javaClass, message)
    }

    /**
     * Only calls the base implementation; poll, hairTypes and sliderItems keep their values after
     * the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
