/*
 * Shows a list of evening-show items where each Question becomes either a poll card with tappable
 * option rows or a free-text question card with an answer box and submit button. onBindViewHolder
 * picks an open or an answered state from the item's required flag. showPollResults draws the
 * answered poll state, rebuilding the option rows as animated percentage bars. Option taps and
 * question submits go to pollOptionListener, which must be assigned before any tap or submit
 * happens.
 */
package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomRegularButton
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.listeners.OnItemActionListener
import com.velbelia.livon.missnepal.model.Question
import com.velbelia.livon.missnepal.util.ProgressBarAnimation
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.showView

class PollAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nothing in this adapter calls a notify method, so a caller that replaces or edits this list
     * must notify the adapter itself.
     */
    var items: ArrayList<Question> = arrayListOf()
    private val viewTypePoll = 1;
    private val viewTypeQuestion = 2;

    /**
     * Read only inside click handlers and showPollResults; reading it while still unassigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var pollOptionListener: OnItemActionListener

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the exact string "poll" selects the poll layout; any other type, including null, is
        // shown as a question.
        return if (items[position].type == "poll") {
            viewTypePoll
        } else {
            viewTypeQuestion
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == viewTypePoll) {
            val view = LayoutInflater.from(context).inflate(R.layout.row_poll_evening_show, parent, false)
            return PollViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.row_question_evening_show, parent, false)
            return QuestionViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PollViewHolder) {
            holder.questionText.text = items[position].question
            // The non-null assertion means a poll item with a null required flag throws here,
            // while the question branch below treats null as unanswered.
            if (items[position].required!!){
                // user has answered
                showPollResults(holder, position)
            } else {
                // a recycled holder may still carry the rows of another poll
                holder.optionsLayout.removeAllViews()
                for (i in 0 until items[position].choices.size) {
                    // Each choice gets a freshly inflated row appended in order, so row index
                    // matches choice index.
                    val view = LayoutInflater.from(context).inflate(R.layout.row_poll_normal, null)
                    view.tag = items[position].choices[i].position
                    val textView = view.findViewById<CustomRegularTextView>(R.id.tvOption)
                    textView.text = items[position].choices[i].answer
                    view.setOnClickListener {
                        // Reports the holder, the adapter position, the choice's position as a
                        // string and the question's own position; a tap does not switch the card
                        // to results by itself.
                        pollOptionListener.onItemAction(holder, position, items[position].choices[i].position!!.toString(), items[position].position!!)
                    }
                    holder.optionsLayout.addView(view, holder.optionsLayout.childCount)
                }
            }
        } else if (holder is QuestionViewHolder) {
            holder.questionText.text = items[position].question
            if (items[position].required == true) {
                // user has answered
                holder.answerInput.setText(items[position].hint.toString())
                // Disabling the field and clearing its input type together keep the saved answer
                // read-only and stop the keyboard from opening.
                holder.answerInput.isEnabled = false
                holder.answerInput.inputType = InputType.TYPE_NULL
                holder.submitButton.hideView()
            } else {
                // a recycled holder may still show another question's saved answer, locked
                holder.answerInput.setText("")
                holder.answerInput.isEnabled = true
                // Restores the editable multi-line text type that the answered branch removes.
                holder.answerInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                holder.submitButton.showView()
                holder.submitButton.setOnClickListener {
                    val answer = holder.answerInput.text
                    // Only a zero-length answer is rejected; text made only of spaces passes.
                    if (answer.isNotEmpty()) {
                        holder.answerInput.error = null
                        showPollResults(holder, position)
                    } else {
                        holder.answerInput.error = "Cannot be Empty"
                    }
                }
            }
        }
    }

    /**
     * For a poll holder, replaces whatever rows are present with result rows; for a question
     * holder it changes no view and only hands the typed text to the listener.
     */
    fun showPollResults(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PollViewHolder) {
            holder.optionsLayout.removeAllViews()
            for (i in 0 until items[position].choices.size) {
                // The item's hint is parsed as an Int and compared to each choice position; e.g.
                // hint "2" draws the choice with position 2 using the user-answer row and every
                // other choice with the plain answered row. A non-numeric hint throws
                // NumberFormatException.
                val view = if (items[position].choices[i].position != items[position].hint!!.toInt()) {
                    LayoutInflater.from(context).inflate(R.layout.row_poll_answered, null)
                } else {
                    LayoutInflater.from(context).inflate(R.layout.row_poll_user_answer, null)
                }
                // The bar animates from 0 to the vote value over 1500 ms, so votes is used
                // directly as the bar's progress.
                val animation = ProgressBarAnimation(view.findViewById(R.id.percentProgressbar), 0f, items[position].choices[i].votes!!.toFloat())
                animation.duration = 1500
                view.findViewById<ProgressBar>(R.id.percentProgressbar).startAnimation(animation)
                val textView = view.findViewById<CustomRegularTextView>(R.id.tvOption)
                textView.text = items[position].choices[i].answer
                val percentTV = view.findViewById<CustomRegularTextView>(R.id.tvOptionPercent)
                // Votes are shown as stored with a percent sign appended, e.g. 42 becomes "42 %".
                percentTV.text = items[position].choices[i].votes.toString() + " %"
                view.tag = items[position].choices[i].position
                holder.optionsLayout.addView(view, holder.optionsLayout.childCount)
            }
        } else if (holder is QuestionViewHolder) {
            pollOptionListener.onItemAction(holder, position, holder.answerInput.text.toString(), items[position].position!!)
        }
    }

    /**
     * Looks up its views once at creation so each later bind of a recycled holder reuses them.
     */
    class PollViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var questionText = view.findViewById<CustomRegularTextView>(R.id.tvQuestion)
        var optionsLayout = view.findViewById<LinearLayout>(R.id.llOptions)
    }

    class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var questionText = view.findViewById<CustomRegularTextView>(R.id.tvQuestion)
        var answerInput = view.findViewById<EditText>(R.id.etAnswer)
        var submitButton = view.findViewById<CustomRegularButton>(R.id.btnSubmit)
    }

}
