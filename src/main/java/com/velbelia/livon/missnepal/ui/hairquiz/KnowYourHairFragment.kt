/*
 * Runs a multi-step hair quiz inside a non-swipeable pager and turns the answers into a hair-care
 * recommendation. The Next and Back buttons move the pager one page at a time. Next refuses to
 * advance while the current question's count is zero. On the last question, computeHairType scores
 * all answers, fills the adapter's summary fragment with a greeting, a regime note and a product
 * list, and starts a network request for that type. The pager, the adapter's questionList and the
 * button visibility are shared state, and Check Again puts all of them back to the start.
 */
package com.velbelia.livon.missnepal.ui.hairquiz

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.adapters.ProductAdapter
import com.velbelia.livon.missnepal.adapters.QuestionPagerAdapter
import com.velbelia.livon.missnepal.network.GetRequestTask
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.customviews.NonSwipeViewPager
import com.velbelia.livon.missnepal.ui.hair.HairQuestionFragment
import com.velbelia.livon.missnepal.ui.hair.KnowYourHairResultsFragment
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.hideView
import com.velbelia.livon.missnepal.util.isNetworkAvailable
import com.velbelia.livon.missnepal.util.showView
import com.velbelia.livon.missnepal.util.requireView

/**
 * Counts in questionList are read as the chosen option number, so every handler here and
 * computeHairType depend on the same list the question pages write into.
 */
class KnowYourHairFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; the click handlers and computeHairType read it afterwards, so
     * they must not run before that.
     */
    private lateinit var fragmentPagerAdapter: QuestionPagerAdapter
    /**
     * Empty until computeHairType stores one of the four hair-type labels; that label picks the
     * note, the product array and the request path.
     */
    private var hairType: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_know_your_hair, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is built on the child fragment manager, so its pages belong to this
        // fragment; context!! requires the fragment to be attached here.
        fragmentPagerAdapter = QuestionPagerAdapter(childFragmentManager, context!!)
        // Only one question fragment and one title are added here, while navigation below is
        // bounded by questionList.size rather than by these pages.
        fragmentPagerAdapter.fragments.add(HairQuestionFragment())
        fragmentPagerAdapter.titles.add("Questions")
        requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).adapter = fragmentPagerAdapter
        requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem = 0
        requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).offscreenPageLimit = 0
        // The pager has just been set to page 0, so this always hides Back at start, since there
        // is nowhere to go back to.
        if (requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem == 0) {
            requireView().findViewById<CustomRegularTextView>(R.id.btnBack).hideView()
        }
        requireView().findViewById<CustomRegularTextView>(R.id.btnNext).setOnClickListener {
            logMessage("selected answer " + fragmentPagerAdapter.questionList.get(requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem).count)
            // A count of zero means nothing is selected on the current question, so the handler
            // shows a toast and stays on this page.
            if (fragmentPagerAdapter.questionList.get(requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem).count == 0) {
                Toast.makeText(context!!, "Please select at least one option", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // On the last question, both buttons are hidden and scoring takes over;
            // computeHairType then moves the pager itself.
            if (requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem == fragmentPagerAdapter.questionList.size - 1) {
                requireView().findViewById<CustomRegularTextView>(R.id.btnBack).hideView()
                requireView().findViewById<CustomRegularTextView>(R.id.btnNext).hideView()
                computeHairType()
                return@setOnClickListener
            }
            // currentItem is a valid index at this point, so Back is shown whenever Next advances
            // past any question.
            if (requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem < fragmentPagerAdapter.questionList.size) {
                requireView().findViewById<CustomRegularTextView>(R.id.btnBack).showView()
            }
            requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem =
                requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem + 1
        }


        requireView().findViewById<CustomRegularTextView>(R.id.btnBack).setOnClickListener {
            // Back does nothing on the first page; going back from page 1 lands on page 0, so Back
            // is hidden before the move. Next is always shown again, because it may have been
            // hidden on the results page.
            if (requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem > 0) {
                if (requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem == 1) {
                    requireView().findViewById<CustomRegularTextView>(R.id.btnBack).hideView()
                }
                requireView().findViewById<CustomRegularTextView>(R.id.btnNext).showView()
                requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem =
                    requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem - 1
            }
        }

        // Check Again zeroes every count so the next pass starts with no answers; the zero check
        // in Next then forces a fresh choice on each page.
        requireView().findViewById<CustomRegularTextView>(R.id.btnCheckAgain).setOnClickListener {
            requireView().findViewById<CustomRegularTextView>(R.id.btnCheckAgain).hideView()
            requireView().findViewById<CustomRegularTextView>(R.id.btnBack).hideView()
            requireView().findViewById<CustomRegularTextView>(R.id.btnNext).showView()
            for (i in 0 until fragmentPagerAdapter.questionList.size) {
                fragmentPagerAdapter.questionList.get(i).count = 0
            }
            requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem = 0
        }
    }

    private fun logMessage(message: String) {
        // Forwards to the shared logging helper, passing this class along with the message.
        com.velbelia.livon.missnepal.util.logMessage(this.javaClass, message)
    }


    // Scores the five answers per hair type and shows the matching care regime on the results page.
    private fun computeHairType() {
        // Each answer adds one point to one or more hair types. A count of 1 to 4 is taken as the
        // chosen option, and any other value, including 0, adds nothing.
        var normalHair = 0
        var oilyhair = 0
        var dryhair = 0
        var damagedHair = 0

        // Stays empty unless the fifth answer is 1 to 4; it is kept apart from the four tallies.
        var serum = ""
        // Reads indices 0 to 4, so questionList must hold at least five entries when this runs.
        when (fragmentPagerAdapter.questionList.get(0).count) {
            1 -> {
                normalHair++
                oilyhair++
            }
            2 -> {
                dryhair++
                damagedHair++
            }
            3 -> {
                dryhair++
                damagedHair++
            }
            4 -> {
                normalHair++
                oilyhair++
            }
        }

        when (fragmentPagerAdapter.questionList.get(1).count) {
            1 -> {
                normalHair++
                oilyhair++
            }
            2 -> {
                normalHair++
                dryhair++
            }
            3 -> {
                dryhair++
            }
            4 -> {
                damagedHair++
            }

        }

        when (fragmentPagerAdapter.questionList.get(2).count) {
            1 -> {
                normalHair++
                oilyhair++
            }
            2 -> {
                normalHair++
                dryhair++
                oilyhair++
            }
            3 -> {
                dryhair++
                damagedHair++
            }
            4 -> {
                damagedHair++
            }

        }

        when (fragmentPagerAdapter.questionList.get(3).count) {
            1 -> {
                dryhair++
                damagedHair++
            }
            2 -> {
                damagedHair++
            }
            3 -> {
                normalHair++
            }
            4 -> {
                normalHair++
            }

        }


        // The fifth answer both scores and picks the serum: options 1 and 2 give "damaged", and
        // options 3 and 4 give "normal".
        when (fragmentPagerAdapter.questionList.get(4).count) {
            1 -> {
                serum = "damaged"
                damagedHair++
            }
            2 -> {
                serum = "damaged"
                damagedHair++
            }
            3 -> {
                serum = "normal"
                normalHair++
            }
            4 -> {
                serum = "normal"
                normalHair++
            }

        }

        when {
            // Ties go to the earlier branch, in the order dry, then damaged, then normal, then
            // oily. Example: answers 2,2,3,1,1 give dry 4, damaged 4, normal 1 and oily 0, so
            // dry-hair wins the tie with damaged.
            dryhair >= damagedHair && dryhair >= normalHair && dryhair >= oilyhair -> {
                hairType = "dry-hair"
            }
            damagedHair >= normalHair && damagedHair >= oilyhair -> {
                hairType = "damaged-hair"
            }
            normalHair >= oilyhair -> {
                hairType = "normal-hair"
            }
            else -> {
                hairType = "oily-hair"
            }
        }


        logMessage("options dry-hair:: $dryhair damagedHair:: $damagedHair normalHair:: $normalHair  oilyhair:: $oilyhair serum $serum")
        // If the adapter has no summary fragment, no results are filled in, but the pager still
        // advances below.
        val resultsFragment: KnowYourHairResultsFragment? = fragmentPagerAdapter.summaryFragment
        if (resultsFragment != null) {
            // The serum choice goes into hairType and the scored label goes into
            // secondaryHairType.
            resultsFragment.hairType = serum
            resultsFragment.secondaryHairType = hairType
            // The results page is filled only when a network is available; otherwise a no-internet
            // dialog is shown, and the page is still reached.
            if (isNetworkAvailable(resultsFragment.context!!)) {
                // Notes are picked by fixed index per type (0 dry, 1 damaged, 2 normal, 3 oily),
                // so the array needs at least four entries.
                val hairNotes: Array<String> = resultsFragment.resources.getStringArray(R.array.hair_welcome_note)
                // A stored user name is used in the greeting; an empty name falls back to the
                // generic "Dear User".
                if (UserPrefs(resultsFragment.context!!, "PREF_USER").getUserName().length != 0) {
                    resultsFragment.requireView().findViewById<CustomRegularTextView>(R.id.tvWelcome).text =
                        "Dear " + UserPrefs(resultsFragment.context!!, "PREF_USER").getUserName() + " ,"
                } else {
                    resultsFragment.requireView().findViewById<CustomRegularTextView>(R.id.tvWelcome).text = "Dear User ,"
                }

                // These lookups use the results fragment's view, so that page must already have
                // its view when scoring runs.
                resultsFragment.requireView().findViewById<CustomBoldTextView>(R.id.tvrecommendations).text = "Hair Care Regime for you:"

                when (hairType) {
                    "dry-hair" -> {
                        resultsFragment.requireView().findViewById<CustomRegularTextView>(R.id.tvWelcomeNote).text =
                            hairNotes[0]
                        resultsFragment.productNames = resultsFragment.resources.getStringArray(R.array.dry_step_array)
                    }
                    "damaged-hair" -> {
                        resultsFragment.requireView().findViewById<CustomRegularTextView>(R.id.tvWelcomeNote).text =
                            hairNotes[1]
                        resultsFragment.productNames = resultsFragment.resources.getStringArray(R.array.damaged_step_array)
                    }
                    "normal-hair" -> {
                        resultsFragment.requireView().findViewById<CustomRegularTextView>(R.id.tvWelcomeNote).text =
                            hairNotes[2]
                        resultsFragment.productNames = resultsFragment.resources.getStringArray(R.array.normal_step_array)
                    }
                    "oily-hair" -> {
                        resultsFragment.requireView().findViewById<CustomRegularTextView>(R.id.tvWelcomeNote).text =
                            hairNotes[3]
                        resultsFragment.productNames = resultsFragment.resources.getStringArray(R.array.oily_step_array)
                    }
                }
                // A single-column grid shows the product names, paired with the fragment's
                // resultItems. The adapter is also kept on the fragment so the request callback
                // can reach it.
                if (resultsFragment.productNames != null) {
                    resultsFragment?.requireView()?.findViewById<RecyclerView>(R.id.rvProducts)?.layoutManager =
                        GridLayoutManager(resultsFragment.context, 1)
                    val resultsAdapter = ProductAdapter(
                        resultsFragment.context!!,
                        resultsFragment.resultItems,
                        resultsFragment.productNames!!
                    )
                    resultsFragment?.requireView()?.findViewById<RecyclerView>(R.id.rvProducts)?.adapter =
                        resultsAdapter
                    resultsFragment.productListAdapter = resultsAdapter
                }
                // Fetches data for the chosen type by putting hairType into the request path; the
                // reply goes to the results fragment's callback.
                GetRequestTask(
                    resultsFragment.resultsCallback, "https://clients.example/app/api/knowyourhair/$hairType", null
                ).execute()
            } else {
                DialogUtils.showNoInternetDialog(resultsFragment.context!!)
            }
        }
        // Moves one page past the last question to the results page whatever happened above, then
        // offers Check Again to restart.
        requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem =
            requireView().findViewById<NonSwipeViewPager>(R.id.questionViewPager).currentItem + 1
        requireView().findViewById<CustomRegularTextView>(R.id.btnCheckAgain).showView()
    }

}
