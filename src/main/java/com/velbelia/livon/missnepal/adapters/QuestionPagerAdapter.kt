/*
 * Builds a five-question hair quiz as Playlist items and pages through them, with one extra page
 * after the last question for the results. Each question page gets its Playlist and page index as
 * arguments and reports the chosen answer back through onPositionChanged, which stores it in that
 * Playlist's count, so questionList always holds the current answers.
 */
package com.velbelia.livon.missnepal.adapters

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.velbelia.livon.missnepal.listeners.OnPositionChangeListener
import com.velbelia.livon.missnepal.model.Playlist
import com.velbelia.livon.missnepal.ui.hair.HairQuestionFragment
import com.velbelia.livon.missnepal.ui.hair.KnowYourHairResultsFragment

class QuestionPagerAdapter(fragmentManager: FragmentManager?, private val context: Context) : FragmentPagerAdapter(fragmentManager), OnPositionChangeListener {

    /**
     * Set only by getItem when the results page is created, so it stays null until the pager first
     * requests that page.
     */
    var summaryFragment: KnowYourHairResultsFragment? = null

    var questionList = ArrayList<Playlist>()
    var fragments = ArrayList<Fragment>()
    var titles = ArrayList<String>()

    init {
        val questions = arrayListOf(
            "How does your hair feel on the day of shower?",
            "Which day is your best hair day?",
            "How are your hair ends ?",
            "How often do you oil your hair?",
            "How often do you do heat styling?"
        );

        // Row i holds the four options for questions[i], so both lists must keep the same length
        // and order.
        val answers = arrayListOf(
            arrayListOf("Silky", "Frizzy", "Unmanageable", "voluminous"),
            arrayListOf("On the day of wash", "A day after wash", "Two days after wash", "Best hair day is a myth, lol"),
            arrayListOf("Good", "Splits all the way", "Frizzy", "Its like a broom on my head"),
            arrayListOf("Once a week", "Twice a week", "Very rarely", "Never : coz I am an oil tank myself"),
            arrayListOf("Every day. I live for styled hair", "Whenever I wash my hair", "Just for some big occasions", "Never, heat is my enemy.")
        )

        val size = questions.size;

        for (i in 0 until size) {

            val question = Playlist()
            question.tags = answers[i]
            question.label = questions[i]
            // count starts at 0 and is overwritten with the selected option index once the user
            // answers.
            question.count = 0;

            questionList.add(question)
        }
    }

    /**
     * questionIndex is the question's page index and position is the chosen option, e.g. picking
     * "Twice a week" on page 3 sets questionList[3].count to 1.
     */
    override fun onPositionChanged(position: Int, questionIndex: Int) {
        questionList[questionIndex].count = position
    }

    override fun getItem(position: Int): Fragment {

        // The page after the last question shows the results
        if (position == questionList.size) {

            summaryFragment = KnowYourHairResultsFragment()

            return summaryFragment!!

        } else {
            val bundle = Bundle()
            bundle.putParcelable("QUESTION", questionList[position])
            bundle.putInt("POSITION", position)
            val fragment = HairQuestionFragment()
            fragment.arguments = bundle
            fragment.optionUpdateListener = this
            return fragment
        }
    }

    override fun getCount(): Int {
        // One page per question plus the results page, so 5 + 1 = 6.
        return questionList.size + 1
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
