/*
 * Shows one quiz question with four answer buttons and reports which answer is chosen. onCreate
 * reads the question and its index from the fragment arguments. onActivityCreated fills the
 * question text and the four button labels from the question's tags, then restores any earlier
 * answer from the question's count. A click, or that restore, goes through one of four
 * selectOption methods: each reports the answer number and the question index to
 * optionUpdateListener, then restyles all four buttons. The host must set optionUpdateListener and
 * the arguments before these lifecycle calls run.
 */
package com.velbelia.livon.missnepal.ui.hair

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.listeners.OnPositionChangeListener
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularButton
import com.velbelia.livon.missnepal.model.Playlist
import com.velbelia.livon.missnepal.util.requireView

/**
 * Each instance handles one question; it also serves as the click listener for its own four
 * buttons.
 */
class HairQuestionFragment : Fragment(), View.OnClickListener {

    companion object {

    }

    /**
     * Supplies the label, the four tags and the saved answer count. Read only in
     * onActivityCreated.
     */
    private var question: Playlist? = null
    /**
     * Set by the host. A restored answer in onActivityCreated, or any click, calls
     * onPositionChanged(answer 1–4, position), so this must be assigned before either can happen.
     */
    lateinit var optionUpdateListener: OnPositionChangeListener
    /**
     * Stays -1 only until onCreate. Bundle.getInt returns 0 when the key is absent, so a missing
     * "POSITION" reports as question 0.
     */
    private var position = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.row_hair_questions, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        question = arguments?.getParcelable("QUESTION")
        // arguments must be non-null here, so the fragment has to be created with a Bundle.
        position = arguments!!.getInt("POSITION")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<CustomBoldTextView>(R.id.tvQuestion).text = question?.label
        // tags must hold at least four entries, indexes 0 to 3, one per button.
        requireView().findViewById<CustomRegularButton>(R.id.option1).text = question?.tags!![0]
        requireView().findViewById<CustomRegularButton>(R.id.option2).text = question?.tags!![1]
        requireView().findViewById<CustomRegularButton>(R.id.option3).text = question?.tags!![2]
        requireView().findViewById<CustomRegularButton>(R.id.option4).text = question?.tags!![3]

        // Restore the previously chosen option (1-4); 0 means nothing chosen yet
        when (question?.count) {
            // With 0 or any value outside 1–4, every button keeps the unselected look from the
            // layout and the listener is not called.
            0 -> {
            }
            // Restoring goes through the same selectOption path as a click, so the listener gets
            // the saved answer again. For example, count 2 sends (2, position).
            1 -> selectOption1()
            2 -> selectOption2()
            3 -> selectOption3()
            4 -> selectOption4()
        }
        requireView().findViewById<CustomRegularButton>(R.id.option1).setOnClickListener(this)
        requireView().findViewById<CustomRegularButton>(R.id.option2).setOnClickListener(this)
        requireView().findViewById<CustomRegularButton>(R.id.option3).setOnClickListener(this)
        requireView().findViewById<CustomRegularButton>(R.id.option4).setOnClickListener(this)

    }

    /**
     * A null view, or any id other than the four option buttons, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.option1 -> selectOption1()
            R.id.option2 -> selectOption2()
            R.id.option3 -> selectOption3()
            R.id.option4 -> selectOption4()
        }
    }

    /**
     * All four selectOption methods follow the same pattern: they notify the listener first, then
     * set exactly one button to the selected drawable and the other three to the plain one. As a
     * result, only one answer looks selected. For example, clicking option3 after option1 sends
     * (3, position), and option1 goes back to the plain shape.
     */
    private fun selectOption1() {
        optionUpdateListener.onPositionChanged(1, position)
        // context!! requires the fragment to be attached when this runs.
        requireView().findViewById<CustomRegularButton>(R.id.option1).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded_selected)
        requireView().findViewById<CustomRegularButton>(R.id.option2).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option3).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option4).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
    }

    private fun selectOption2() {
        optionUpdateListener.onPositionChanged(2, position)
        requireView().findViewById<CustomRegularButton>(R.id.option1).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option2).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded_selected)
        requireView().findViewById<CustomRegularButton>(R.id.option3).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option4).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
    }

    private fun selectOption3() {
        optionUpdateListener.onPositionChanged(3, position)
        requireView().findViewById<CustomRegularButton>(R.id.option1).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option2).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option3).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded_selected)
        requireView().findViewById<CustomRegularButton>(R.id.option4).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
    }

    private fun selectOption4() {
        optionUpdateListener.onPositionChanged(4, position)
        requireView().findViewById<CustomRegularButton>(R.id.option1).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option2).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option3).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded)
        requireView().findViewById<CustomRegularButton>(R.id.option4).background =
            ContextCompat.getDrawable(context!!, R.drawable.shape_option_rounded_selected)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
