/*
 * Shows a list of polls and free-text questions fetched from a remote API, and sends the user's
 * answers back. onCreate starts a GET for the questions, and responseCallback turns the reply into
 * Question items on the shared pollAdapter, whose pollOptionListener is this activity. A tap in a
 * row comes back through onItemAction to submitAnswer. submitAnswer POSTs the answer, writes the
 * returned state into the same list item and redraws that row's views in place. The field poll is
 * scratch space reused for each parsed item.
 */
package com.velbelia.livon.missnepal.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.view.LayoutInflater
import android.widget.ProgressBar
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.PollAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.network.PostRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.listeners.OnItemActionListener
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.Question
import com.velbelia.livon.missnepal.model.Rating
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.ProgressBarAnimation
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.getJsonMessage
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.logMessage
import org.json.JSONException
import org.json.JSONObject

class EveningAtSixActivity : AppCompatActivity(), OnItemActionListener {
    /**
     * Sends a row action to submitAnswer for both holder kinds. The reply's type later decides
     * which holder type submitAnswer casts to. Any other holder type is ignored.
     */
    override fun onItemAction(holder: RecyclerView.ViewHolder, position: Int, optionId: String, questionId: Int) {
        when (holder) {
            is PollAdapter.PollViewHolder -> {
                submitAnswer(holder, position, optionId, questionId)
            }
            is PollAdapter.QuestionViewHolder -> {
                submitAnswer(holder, position, optionId, questionId)
            }
        }
    }

    /**
     * Set in onCreate. Both response listeners read and write its items list by index, so the
     * position passed to submitAnswer must index that list.
     */
    lateinit var pollAdapter: PollAdapter
    /**
     * Handles the question-list GET. Each object in the reply's "data" array becomes one Question,
     * appended to the adapter in reply order.
     */
    private val responseCallback = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            // showMessage only logs, so nothing appears on screen here.
            showMessage(this@EveningAtSixActivity, "Connecting to :: $urlToConnect")
        }

        override fun onSuccess(response: String) {
            showMessage(this@EveningAtSixActivity, response)
            // A screen destroyed meanwhile (left or turned) has no window for a dialog.
            if (isDestroyed) return
            try {
                val jsonObject = JSONObject(response)
                val pollArray = jsonObject.getJSONArray("data")
                // An empty data array is treated as a server message: the text that getJsonMessage
                // picks from the reply is shown in a dialog that does nothing on dismiss.
                if (pollArray.length() > 0) {
                    for (i in 0 until pollArray.length()) {
                        val pollObject = pollArray.getJSONObject(i)
                        val type = pollObject.getString("type")
                        // Only the type "poll" reads options; any other type is handled as a
                        // free-text question.
                        if (type == "poll") {
                            poll = Question()
                            poll.type = type
                            // The server's question id is kept in position.
                            poll.position = pollObject.getInt("id")
                            poll.question = pollObject.getString("question")
                            // required carries the reply's answered flag.
                            poll.required = pollObject.getBoolean("answered")

                            if (pollObject.getBoolean("answered")) {
                                // For an answered poll, hint holds the chosen option id as text.
                                // For example, answer 7 becomes "7", which is later compared with
                                // each Rating.position.
                                poll.hint = pollObject.getInt("answer").toString()
                                val pollOptionArray = pollObject.getJSONArray("options")
                                for (j in 0 until pollOptionArray.length()) {
                                    val pollOptionObject = pollOptionArray.getJSONObject(j)
                                    val rating = Rating()
                                    rating.answer = pollOptionObject.getString("value")
                                    rating.position = pollOptionObject.getInt("id")
                                    // percentage is read only for answered polls; options of
                                    // unanswered polls keep votes as Rating creates it.
                                    rating.votes = pollOptionObject.getInt("percentage")
                                    // choices starts as an empty list on a new Question.
                                    poll.choices!!.add(rating)
                                }
                            } else {
                                val pollOptionArray = pollObject.getJSONArray("options")
                                for (j in 0 until pollOptionArray.length()) {
                                    val pollOptionObject = pollOptionArray.getJSONObject(j)
                                    val rating = Rating()
                                    rating.answer = pollOptionObject.getString("value")
                                    rating.position = pollOptionObject.getInt("id")
                                    poll.choices!!.add(rating)
                                }
                            }
                            pollAdapter.items.add(poll)
                            // The whole list is refreshed after every appended item.
                            pollAdapter.notifyDataSetChanged()
                        } else {
                            poll = Question()
                            poll.type = type
                            poll.position = pollObject.getInt("id")
                            poll.question = pollObject.getString("question")
                            poll.required = pollObject.getBoolean("answered")

                            if (pollObject.getBoolean("answered")) {
                                // For a text question, hint holds the earlier answer text.
                                poll.hint = pollObject.getString("answer")
                            }
                            pollAdapter.items.add(poll)
                            pollAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    DialogUtils.showMessageDialog(this@EveningAtSixActivity, getJsonMessage(response), Runnable { })
                }
            } catch (e: JSONException) {
                showMessage(this@EveningAtSixActivity, e.toString())
                DialogUtils.showMessageDialog(this@EveningAtSixActivity, getJsonMessage(response), Runnable { finish() })
            }
        }

        override fun onError(error: String) {
            // Load failures are only logged, and no items are added.
            showMessage(this@EveningAtSixActivity, error)
        }
    }
    /**
     * Reassigned for each parsed item. The adapter keeps each object it was given, so the field
     * only matters while one item is being built.
     */
    lateinit var poll: Question

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evening_at_six)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }


        val token = UserPrefs(this, "PREF_USER").getToken()
        // An empty stored token means the request is made without the token argument.
        if (token.isEmpty()) {
            GetRequestTask(responseCallback,
                    "https://clients.example/app/api/get-questions").execute()
        } else {
            GetRequestTask(responseCallback,
                    "https://clients.example/app/api/get-questions", token).execute()
        }
        val rvPoll = findViewById<RecyclerView>(R.id.rvPoll)
        rvPoll.layoutManager = LinearLayoutManager(this)
        pollAdapter = PollAdapter(this)
        findViewById<RecyclerView>(R.id.rvPoll).adapter = pollAdapter
        // The adapter reports row actions back to this activity through this listener.
        pollAdapter.pollOptionListener = this
    }


    /**
     * Posts {"answer": answer_id, "question_id": question_id} to the save endpoint. On success it
     * updates the item at position and redraws the given holder's views directly instead of
     * notifying the adapter.
     */
    private fun submitAnswer(holder: RecyclerView.ViewHolder, position: Int, answer_id: String, question_id: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("answer", answer_id)
        jsonObject.put("question_id", question_id)
        val responseListener = object : ResponseListener {
            override fun onStarted(urlToConnect: String) {}

            override fun onSuccess(response: String) {
                if (isDestroyed) return
                try {
                    val ratingList = ArrayList<Rating>()
                    val voteObj = JSONObject(response).getJSONObject("votes")
                    // votes.type picks the redraw: "poll" rebuilds the option rows with
                    // percentages, and anything else locks the text answer.
                    if (voteObj.getString("type") == "poll") {
                        val voteOptionArray = voteObj.getJSONArray("options")
                        for (j in 0 until voteOptionArray.length()) {
                            val pollOptionObject = voteOptionArray.getJSONObject(j)
                            val rating = Rating()
                            rating.answer = pollOptionObject.getString("value")

                            rating.position = pollOptionObject.getInt("id")
                            rating.votes = pollOptionObject.getInt("percentage")
                            ratingList.add(rating)
                        }

                        // Writes the saved state back into the list item in the same fields the
                        // initial load fills for an answered poll.
                        pollAdapter.items[position].required = voteObj.getBoolean("answered")
                        pollAdapter.items[position].hint = voteObj.getInt("answer").toString()
                        pollAdapter.items[position].choices = ratingList

                        (holder as PollAdapter.PollViewHolder).optionsLayout.removeAllViews()

                        // Old option rows were just removed, and one row per returned option is
                        // appended. Adding at childCount keeps reply order.
                        for (i: Int in 0 until pollAdapter.items[position].choices!!.size) {
                            val inflater = LayoutInflater.from(this@EveningAtSixActivity)
                            // the option the user picked gets its own row layout
                            val optionView = if (pollAdapter.items[position].choices!![i].position == pollAdapter.items[position].hint!!.toInt()) {
                                // For example, answer 12 is stored above as "12" and parsed back
                                // here, so only the option whose id is 12 inflates this layout.
                                inflater.inflate(R.layout.row_poll_user_answer, null)
                            } else {
                                inflater.inflate(R.layout.row_poll_answered, null)
                            }
                            val percentageProgressBar = optionView.findViewById<ProgressBar>(R.id.percentProgressbar)
                            // The animation is given 100 and the option's percentage over 1500 ms,
                            // for example 100 and 40 for an option holding 40 percent of the
                            // votes.
                            val anim = ProgressBarAnimation(percentageProgressBar, 100F, pollAdapter.items[position].choices!![i].votes!!.toFloat())
                            anim.setDuration(1500)
                            percentageProgressBar.startAnimation(anim)
                            optionView.findViewById<CustomRegularTextView>(R.id.tvOption).setText(pollAdapter.items[position].choices!![i].answer)
                            optionView.findViewById<CustomRegularTextView>(R.id.tvOptionPercent).setText("${pollAdapter.items[position].choices!![i].votes!!} %")
                            // Each row is tagged with its option id.
                            optionView.tag = pollAdapter.items[position].choices!![i].position
                            holder.optionsLayout.addView(optionView, holder.optionsLayout.childCount)
                        }
                    } else {
                        // The dialog is shown first, then the item and the row are locked.
                        DialogUtils.showMessageDialog(this@EveningAtSixActivity, "Thank you for your Response !", Runnable { })
                        pollAdapter.items[position].required = voteObj.getBoolean("answered")
                        pollAdapter.items[position].hint = voteObj.getString("answer")
                        (holder as PollAdapter.QuestionViewHolder).answerInput.isEnabled = false
                        // Disabling the field and setting TYPE_NULL both stop further typing.
                        // Hiding the submit button removes this row's way to send the answer
                        // again.
                        holder.answerInput.inputType = InputType.TYPE_NULL
                        holder.submitButton.hideView()
                        // Shows the saved answer as the server returned it.
                        holder.answerInput.setText(pollAdapter.items[position].hint.toString())
                    }
                } catch (e: JSONException) {
                    // A reply missing a "votes" field is only logged, as a failed save is ignored.
                    showMessage(this@EveningAtSixActivity, e.toString())
                }
            }

            // Save failures are dropped without a message.
            override fun onError(error: String) {}
        }

        // The token is sent as stored, even when empty, unlike the GET in onCreate, which leaves
        // out an empty token.
        PostRequestTask(responseListener, "https://clients.example/app/api/question/save",
                UserPrefs(this, "PREF_USER").getToken()).execute(jsonObject.toString())
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation acts like the back button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    companion object {
        /**
         * Despite its name, it only writes the message to the log under the activity's class, and
         * nothing is shown to the user.
         */
        fun showMessage(activity: EveningAtSixActivity, message: String) {
            logMessage(activity.javaClass, message)
        }
    }


}
