/*
 * Shows a daily poll question with four answer options, lets a logged-in user pick one and submit
 * it, and lists the daily winners in a horizontal strip. onCreate either renders a Candidate
 * passed in the intent extras or, when a LOGIN_FLAG value is present, fetches the poll through
 * PollCallback. In every case it also fetches the winner list through WinnerCallback. Both poll
 * paths end in showVotedState, which either locks the options because an answer exists or wires
 * click listeners, so onClick only sees option or submit taps after that. A submit posts
 * selectedAnswer with the poll's rank, and VoteCallback then locks the options and shows a
 * self-closing sticker dialog built by createImageDialog.
 */
package com.velbelia.livon.missnepal.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.WinnerListAdapter
import com.velbelia.livon.missnepal.model.Candidate
import com.velbelia.livon.missnepal.model.Label
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.PostRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.getJsonMessage
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.makeInvisible
import com.velbelia.livon.missnepal.util.openActivity
import com.velbelia.livon.missnepal.util.showView
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_poll_of_the_day.*
import org.jetbrains.anko.setImageRes
import org.jetbrains.anko.setTextColour
import org.json.JSONException
import org.json.JSONObject

class LivonXViberActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Bundle.getBoolean yields false when the key is missing, so this is null only when the intent
     * carries no extras at all. onCreate checks it only for null, so a stored false still triggers
     * the poll fetch.
     */
    private var loginFlag: Boolean? = null
    /**
     * Holds 1 to 4 for options A to D, set by onClick. It stays null until the user taps an
     * option, and submit refuses to post while it is null.
     */
    private var selectedAnswer: Int? = null

    /**
     * Backing list shared with votingWinnerAdapter. handleWinnersResponse appends to it and then
     * notifies the adapter.
     */
    private val winners = ArrayList<Label>()
    private val pollCallback = PollCallback()
    private val winnerCallback = WinnerCallback()
    /**
     * VoteCallback is a nested class rather than an inner one, so it receives the activity
     * explicitly and reaches its views and logStatus through that reference.
     */
    private val voteCallback = VoteCallback(this)
    private lateinit var votingWinnerAdapter: WinnerListAdapter
    /**
     * The current question, taken from the intent extra or rebuilt by PollCallback. The submit
     * branch of onClick reads its rank as poll_id.
     */
    private var poll: Candidate? = null

    // Callback : Get daily winner List
    private inner class WinnerCallback : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logStatus("Connecting to ::" + urlToConnect)
        }

        /**
         * Passes the raw body to handleWinnersResponse, which parses it and updates the winner
         * views directly.
         */
        override fun onSuccess(response: String) {
            handleWinnersResponse(response)
        }

        override fun onError(error: String) {
            // Errors that begin with "Error" and all other errors are only logged, with different
            // text. The winners card is neither shown nor hidden here.
            if (error.startsWith("Error")) {
                logStatus("Error winner list")
            } else {
                logStatus("Server Error winner list")
            }
        }
    }

    /**
     * Callback handler that loads the poll of the day.
     */

    private inner class PollCallback : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logStatus("Connecting to :: " + urlToConnect)
        }

        /**
         * Builds a fresh Candidate that replaces any poll from the intent. The mapping is
         * voted_option to age, id to rank, question to label, option1 to option4 to firstName,
         * lastName, hometown and school, and image to email. renderPoll and showVotedState read
         * the same fields.
         */
        override fun onSuccess(response: String) {
            logStatus(response)

            poll = Candidate()

            try {
                val jsonObject = JSONObject(response)
                val pollObject = jsonObject.getJSONObject("data")
                // voted_option is optional. When it is absent, age stays as a new Candidate sets
                // it; if that is null, showVotedState renders the poll but wires no listeners.
                if (pollObject.has("voted_option")) {
                    poll!!.age = pollObject.getInt("voted_option")
                }
                poll!!.rank = pollObject.getInt("id")
                poll!!.label = pollObject.getString("question")
                poll!!.firstName = pollObject.getString("option1")
                poll!!.lastName = pollObject.getString("option2")
                poll!!.hometown = pollObject.getString("option3")
                poll!!.school = pollObject.getString("option4")
                poll!!.email = pollObject.getString("image")

                // Reached only when every required key parses. A missing key throws JSONException,
                // so nothing is rendered into the poll card that onCreate already showed.
                showVotedState(poll!!)
            } catch (e: JSONException) {
                logStatus("Exception" + e.localizedMessage)
            }
        }

        /**
         * Only logs the error. The poll card stays visible without content.
         */
        override fun onError(error: String) {
            logStatus(error)
            if (error.startsWith("Error")) {

            } else {
            }
        }
    }

    private class VoteCallback(private val activity: LivonXViberActivity) : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            activity.logStatus("connecting to :: " + urlToConnect)
        }

        /**
         * Runs after the vote was accepted. It applies the same locked state that showVotedState
         * uses for an answered poll: options unclickable, submit hidden and thank-you text shown.
         */
        override fun onSuccess(response: String) {
            activity.logStatus(response)
            // A screen destroyed meanwhile (left or turned) has no window for the sticker.
            if (activity.isDestroyed) return

            activity.tvThankYou.showView()

            activity.option1.setOnClickListener(null)
            activity.option2.setOnClickListener(null)
            activity.option3.setOnClickListener(null)
            activity.option4.setOnClickListener(null)

            // The text is the stored user name directly followed by ", Thank You for
            // participating.".
            activity.tvThankYou.text = String.
                    format("%s%s", UserPrefs(activity, "PREF_USER").getUserName(),
                            ", Thank You for participating.")

            //Hide submit button
            activity.btnSubmitAnswer.makeInvisible()

           // The sticker closes itself after 2000 ms and runs an empty task, so the screen stays
           // open.
           createImageDialog(activity, R.drawable.livon_thank_girl, Runnable {
            }, 2000).show()
        }

        override fun onError(error: String) {
            activity.logStatus(error)
            // The same destroyed-screen guard as in onSuccess, applied before any view or dialog
            // is touched.
            if (activity.isDestroyed) return

            // Errors starting with "Error:" get a generic retry message. Any other error body is
            // read with getJsonMessage to extract the server's message.
            if (error.startsWith("Error:")) {
                DialogUtils.showMessageDialog(activity, "Something went wrong.Please try again",
                        Runnable {
                        })
            } else {
                // The server's "already answered" message is handled exactly like a success: same
                // locked state and same sticker, so the user sees no error.
                if (getJsonMessage(error) == "You have already answered poll of the day") {
                    activity.btnSubmitAnswer.makeInvisible()
                    activity.tvThankYou.showView()

                    activity.option1.setOnClickListener(null)
                    activity.option2.setOnClickListener(null)
                    activity.option3.setOnClickListener(null)
                    activity.option4.setOnClickListener(null)

                    activity.tvThankYou.text = String.
                            format("%s%s", UserPrefs(activity, "PREF_USER").getUserName(),
                                    ", Thank You for participating.")

                    createImageDialog(activity, R.drawable.livon_thank_girl, Runnable {
                    }, 2000).show()
                } else {
                    // Any other server message is shown as-is in a dialog with no action. The
                    // option listeners stay wired, so the user can choose again and resubmit.
                    DialogUtils.showMessageDialog(activity, getJsonMessage(error), Runnable {
                    })
                }
            }
        }
    }

    /**
     * Render UI
     * Populate question and it's options
     * Render the question image
     */
    private fun renderPoll(dailyPoll: Candidate) {
        // Spinner drawable that Picasso shows as a placeholder while the question image loads.
        val circularProgressDrawable = CircularProgressDrawable(this)
        circularProgressDrawable.setStrokeWidth(5f)
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        tvQuestion.text = dailyPoll.label
        // Option labels get a letter prefix with no space; for example, a firstName of "Red" shows
        // as "A.Red".
        option1.text = String.format("%s%s", "A.", dailyPoll.firstName)
        option2.text = String.format("%s%s", "B.", dailyPoll.lastName)
        option3.text = String.format("%s%s", "C.", dailyPoll.hometown)
        option4.text = String.format("%s%s", "D.", dailyPoll.school)

        // The image URL is held in email. When it is null no load is started, and ivQuestion keeps
        // whatever the layout gives it.
        if (dailyPoll.email != null) {
            logStatus("Loading image " + dailyPoll.email)

            Picasso.get().load(dailyPoll.email)
                    .placeholder(circularProgressDrawable)
                    .into(ivQuestion)
        }
    }

    /**
     * Shows the answer already given by the user, or lets the user answer when none was given
     */
    private fun showVotedState(dailyPoll: Candidate) {
        // The poll is always rendered first. age then chooses the state: null leaves the options
        // without listeners, 0 means unanswered and enables selection, and 1 to 4 means already
        // answered.
        renderPoll(dailyPoll)
        val myAns = dailyPoll.age

        if (myAns != null) {
            if (myAns != 0) {
                val currentPoll = poll!!
                // Only the voted option is tinted with theme_color. A value outside 1 to 4 tints
                // nothing but still locks the poll.
                when (myAns) {
                    1 -> option1.setTextColour(ContextCompat.getColor(this, R.color.theme_color))
                    2 -> option2.setTextColour(ContextCompat.getColor(this, R.color.theme_color))
                    3 -> option3.setTextColour(ContextCompat.getColor(this, R.color.theme_color))
                    4 -> option4.setTextColour(ContextCompat.getColor(this, R.color.theme_color))
                }
                currentPoll.age = myAns

                //Disable answer selection once answered
                option1.setOnClickListener(null)
                option2.setOnClickListener(null)
                option3.setOnClickListener(null)
                option4.setOnClickListener(null)
                btnSubmitAnswer.makeInvisible()

                tvThankYou.showView()

                tvThankYou.text = String.
                        format("%s%s", UserPrefs(this, "PREF_USER").getUserName(),
                                ", Thank You for participating.")

            } else {
                //Enable answer selection
                option1.setOnClickListener(this)
                option2.setOnClickListener(this)
                option3.setOnClickListener(this)
                option4.setOnClickListener(this)

                // The submit button is wired only for unanswered polls; the answered branch hides
                // it instead.
                btnSubmitAnswer.setOnClickListener(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poll_of_the_day)
        setSupportActionBar(toolBar)

        //Callback data
        poll = intent?.extras?.getParcelable<Candidate>("QUESTION")
        // Must be read before the when below, which branches on poll and loginFlag.
        loginFlag = intent?.extras?.getBoolean("LOGIN_FLAG")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in)
        ivLivonGirl.startAnimation(slideAnimation)

        //Get the question of the day
        when {
            // Order matters here: a poll passed in the intent wins over LOGIN_FLAG, so no poll
            // request is made when the caller already supplied the question. With neither, the
            // poll card is hidden but winners still load.
            poll != null -> {
                cvPoll.showView()
                showVotedState(poll!!)
            }
            loginFlag != null -> {
                cvPoll.showView()

                // An empty stored token is passed as null rather than as an empty string.
                var token = if (UserPrefs(this, "PREF_USER").getToken().isNotEmpty())
                    UserPrefs(this, "PREF_USER").getToken() else null

                GetRequestTask(
                        pollCallback,
                        "https://api.example/api/poll/get-poll",
                        token
                ).execute()
            }
            else -> {
                cvPoll.hideView()
            }
        }

        //Get daily winner list
        GetRequestTask(
                winnerCallback,
                "https://api.example/api/get-winner"
        ).execute()


        //Winners lists
        rvVotingWinners.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false)

        // The adapter wraps the same winners list, so later appends need only
        // notifyDataSetChanged.
        votingWinnerAdapter = WinnerListAdapter(this, winners)
        rvVotingWinners.adapter = votingWinnerAdapter


        // This button uses its own lambda and does not go through onClick.
        seeAllWinners.setOnClickListener {
            openActivity(DailyWinnerListActivity::class.java)
        }

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Each option tap stores 1 to 4 in selectedAnswer, colours that option with theme_color and
     * the other three with colorPrimaryDark, so exactly one option looks chosen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.option1 -> {
                selectedAnswer = 1
                option1.setTextColour(ContextCompat.getColor(this,
                        R.color.theme_color))
                option2.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option3.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option4.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
            }

            R.id.option2 -> {

                selectedAnswer = 2
                option1.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option2.setTextColour(ContextCompat.getColor(this,
                        R.color.theme_color))
                option3.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option4.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
            }

            R.id.option3 -> {
                selectedAnswer = 3
                option1.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option2.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option3.setTextColour(ContextCompat.getColor(this,
                        R.color.theme_color))
                option4.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
            }

            R.id.option4 -> {
                selectedAnswer = 4
                option1.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option2.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option3.setTextColour(ContextCompat.getColor(this,
                        R.color.colorPrimaryDark))
                option4.setTextColour(ContextCompat.getColor(this,
                        R.color.theme_color))
            }

            // Submit runs its checks in order: network, then token, then a chosen answer, and only
            // then posts. With no token it shows a dialog whose action opens LoginActivity with
            // POLL set to true.
            R.id.btnSubmitAnswer -> {
                if (isNetworkAvailable(this)) {
                    if (UserPrefs(this, "PREF_USER").getToken().isEmpty()) {
                        DialogUtils.showMessageDialog(this,
                                "you must be logged in to answer the question",
                                Runnable {
                                    val loginIntent = Intent(this@LivonXViberActivity, LoginActivity::class.java)
                                    loginIntent.putExtra("POLL", true)
                                    // finish() removes this screen from the back stack, so leaving
                                    // the login screen does not return here.
                                    finish()
                                    startActivity(loginIntent)
                                })
                        return
                    }
                    if (isNetworkAvailable(this)) {
                        if (selectedAnswer == null) {
                            Toast.makeText(this, "Please choose your answer",
                                    Toast.LENGTH_LONG).show()
                            return
                        }

                        val jsonObject = JSONObject()
                        // For example, choosing C on a poll whose rank is 7 posts a body holding
                        // user_answer 3 and poll_id 7.
                        jsonObject.put("user_answer", selectedAnswer!!)
                        jsonObject.put("poll_id", poll!!.rank)

                        PostRequestTask(
                                voteCallback,
                                "https://api.example/api/poll/save",
                                UserPrefs(this, "PREF_USER").getToken()).execute(jsonObject.toString())

                    }
                } else {
                    DialogUtils.showNoInternetDialog(this)
                }
            }
        }
    }

    /**
     * Up navigation goes through onBackPressed, so it shows the same sticker and delayed finish;
     * super's result is then returned.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Override the back button press
     */
    override fun onBackPressed() {
        // Back does not finish at once. It shows a non-cancellable sticker and calls finish only
        // when the 2000 ms timer fires.
        createImageDialog(this, R.drawable.livon_see_later, Runnable{
            finish()
        }, 2000).show()
    }

    private fun logStatus(message: String) {
        // Every log line is tagged with this activity's class.
        logMessage(javaClass, message)
    }

    /**
     * json data mapper to grab list of daily winners
     */
    private fun handleWinnersResponse(message: String) {
        // The expected shape is a data array whose first element holds items, each with id,
        // fullname and profile_pic. Only data[0] is read.
        try {
            val jsonObject = JSONObject(message)
            val array = jsonObject.getJSONArray("data")
            if (array.length() > 0) {
                cvDailyWinners.showView()

                val winnerArray = array.getJSONObject(0).getJSONArray("items")

                // For an empty items array, 0..-1 is an empty range, so the card is shown with no
                // entries.
                for (index in 0..(winnerArray.length() - 1)) {
                    val winnerObject = winnerArray.getJSONObject(index)
                    val winnerModel = Label()

                    run {
                        // The stored user id string is compared with the winner id converted to a
                        // string; for example, "42" matches id 42.
                        if (UserPrefs(this, "PREF_USER").getUserId() ==
                                winnerObject.getInt("id").toString()) {
                            val userPrefs = UserPrefs(this, "PREF_USER")

                            // The congratulations sticker is shown only once
                            if (!userPrefs.sharedPrefs.getBoolean(userPrefs.dailyWinnersKey, false)) {

                                logMessage(winnerObject.javaClass, "user id " +
                                        UserPrefs(this, "PREF_USER").getUserId()
                                        + " :: " + winnerObject.getInt("id"))

                                // The flag is written after show() inside the same try. If showing
                                // throws, the flag stays false and the sticker is tried again on
                                // the next response.
                                try {
                                    createImageDialog(this, R.drawable.livon_congratulations, Runnable {
                                    }, 4000).show()
                                    val statusPrefs = UserPrefs(this, "PREF_USER")
                                    statusPrefs.sharedPrefs.edit()
                                            .putBoolean(statusPrefs.dailyWinnersKey, true).apply()
                                } catch (e: Exception) {
                                    logStatus("exception " + e)
                                }
                            }
                        }
                    }

                    // position holds the winner id, name holds fullname, and value holds the profile
                    // picture URL. Each response appends to winners without clearing it.
                    winnerModel.position = winnerObject.getInt("id")
                    winnerModel.name = winnerObject.getString("fullname")
                    winnerModel.value = winnerObject.getString("profile_pic")
                    winners.add(winnerModel)
                }

                logStatus("winner " + winners.size)
                votingWinnerAdapter.notifyDataSetChanged()

            } else {
                // For an empty data array, "Please Visit back Later" appears only when no poll is
                // present. The winners card is hidden in either case.
                if (poll == null && array.length() <= 0) {
                    DialogUtils.showMessageDialog(this,
                            "Please Visit back Later",
                            Runnable {
                            })
                }
                cvDailyWinners.hideView()
            }
        } catch (e: JSONException) {
            // A parse error is only logged. Entries appended before the failure stay in winners,
            // and notifyDataSetChanged is not reached.
            logStatus(e.toString())
        }
    }

    companion object {
        /**
         * Non-cancellable sticker dialog that dismisses itself
         * and runs [task] after [delay] milliseconds
         */
        @JvmStatic
        fun createImageDialog(context: Context, drawable: Int, task: Runnable, delay: Long): Dialog {
            // The dialog is returned unshown and the caller must call show(). Its timer starts
            // here, at creation, and every caller in this activity shows the dialog immediately.
            val newDialog = Dialog(context)
            newDialog.setCancelable(false)
            newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            newDialog.setContentView(R.layout.custom_image_dialog)
            val image: ImageView = newDialog.findViewById(R.id.ivSticker)
            image.setImageRes(drawable)
            val window = newDialog.window
            if (window != null) {
                // A transparent window background leaves only the sticker image visible.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            //Dismiss after the delay
            Handler().postDelayed({
                // Handler() binds to the Looper of the calling thread, so this must be called on
                // such a thread. When the timer fires it dismisses the dialog first and then runs
                // task.
                newDialog.dismiss()
                task.run()
            }, delay)
            return newDialog
        }
    }
}
