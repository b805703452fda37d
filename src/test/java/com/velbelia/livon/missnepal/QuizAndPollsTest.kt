/*
 * Drives the hair quiz, the evening question screen, the poll of the day and the daily winner list
 * through Robolectric, checking both what each screen shows and which requests reach the stub
 * server. Every test starts from setUp, may write a login into the user preferences, then launches
 * an activity and lets pending work settle before it reads views. Visible text is gathered
 * depth-first by texts, and request checks match substrings of the recorded request lines through
 * sent. The Quiz helper wraps the dashboard's quiz fragment, so tests can answer pages by option
 * number and read the current question.
 */
package com.velbelia.livon.missnepal

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.velbelia.livon.missnepal.adapters.PollAdapter
import com.velbelia.livon.missnepal.adapters.WinnerListAdapter
import com.velbelia.livon.missnepal.model.Label
import com.velbelia.livon.missnepal.model.Playlist
import com.velbelia.livon.missnepal.model.Question
import com.velbelia.livon.missnepal.ui.DailyWinnerListActivity
import com.velbelia.livon.missnepal.ui.DashBoardActivity
import com.velbelia.livon.missnepal.ui.EveningAtSixActivity
import com.velbelia.livon.missnepal.ui.LivonXViberActivity
import com.velbelia.livon.missnepal.ui.LoginActivity
import com.velbelia.livon.missnepal.ui.ProductDetailActivity
import com.velbelia.livon.missnepal.ui.hair.HairQuestionFragment
import com.velbelia.livon.missnepal.ui.hair.KnowYourHairResultsFragment
import com.velbelia.livon.missnepal.ui.hairquiz.HairTypeFragment
import com.velbelia.livon.missnepal.ui.hairquiz.KnowYourHairFragment
import com.velbelia.livon.missnepal.util.UserPrefs
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import stubs.server.AppStart

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi") // tall enough to lay out every product row of a result
class QuizAndPollsTest {
    /**
     * A getter rather than a stored value, so each read returns the application of the current
     * test run instead of one captured at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test; the request assertions below compare exact lists and counts, so they
     * rely on the log that sent reads starting each test without requests from earlier tests.
     */
    @Before
    fun setUp() {
        AppStart.boot()
        ApiServer.reset()
    }

    /**
     * Writes token, username and user id into the preference store the app reads for its session.
     * apply() updates the in-memory values at once, so a screen launched on the next line already
     * sees the login. Calling it again overwrites all three keys, which lets a test switch users
     * between screens.
     */
    private fun login(token: String, name: String, id: String) {
        val p = UserPrefs(app, "PREF_USER")
        p.sharedPrefs.edit().putString(p.keyToken, token).putString(p.keyUsername, name).putString(p.keyUserId, id).apply()
    }

    /**
     * Collects the non-blank text of every shown TextView under v, in depth-first child order. A
     * hidden view drops its whole subtree, and a Button counts as a TextView. An empty EditText
     * adds nothing because blank text is filtered out.
     */
    private fun texts(v: View): List<String> {
        if (!v.isShown) return emptyList()
        if (v is TextView) return listOfNotNull(v.text.toString().takeIf { it.isNotBlank() })
        return if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
    }

    /**
     * Returns one text list per child currently attached to the RecyclerView, in layout order, so
     * only rows that have been laid out appear.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    /**
     * Matches by substring against every recorded request line, so a path fragment selects the
     * method, URL and, for posts, the body text.
     */
    private fun sent(part: String) = ApiServer.requests().filter { it.contains(part) }
    /**
     * Pops the next started intent; each call consumes one, so a second call returns the following
     * start or null.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Latest dialog shown in this test, or null if none was shown; it stays the latest even after
     * it is dismissed.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Reads the resource id the sticker's drawable was created from, so tests compare R.drawable
     * ids rather than images.
     */
    private fun stickerOf(d: android.app.Dialog) = shadowOf((d.findViewById<ImageView>(R.id.ivSticker)).drawable).createdFromResId
    // ---- Know Your Hair (the dashboard's fifth tab) ----

    private class Quiz(val dash: FragmentActivity) {
        /**
         * single() throws unless exactly one quiz fragment is attached; it is looked up once,
         * right after the tab click.
         */
        val frag = dash.supportFragmentManager.fragments.filterIsInstance<KnowYourHairFragment>().single()
        /**
         * Looked up on every read so it always follows the fragment's current view.
         */
        val pager: android.support.v4.view.ViewPager get() = frag.view!!.findViewById(R.id.questionViewPager)
        fun button(id: Int): View = frag.view!!.findViewById(id)
        /**
         * Several page fragments can exist at once; each carries its index under POSITION, and the
         * one matching currentItem is the page on screen.
         */
        fun pageFragment() = frag.childFragmentManager.fragments.filterIsInstance<HairQuestionFragment>()
            .first { it.arguments!!.getInt("POSITION") == pager.currentItem }
        fun page(): View = pageFragment().view!!
        fun question() = page().findViewById<TextView>(R.id.tvQuestion).text.toString()
        /**
         * single() fails if the results fragment is absent or duplicated, so call this only after
         * the last answer has settled.
         */
        fun results(): View = frag.childFragmentManager.fragments.filterIsInstance<KnowYourHairResultsFragment>().single().view!!
        /**
         * Option numbers are 1-based: answer(1, 3) clicks option1 on this page, presses Next, then
         * clicks option3 (list index 2) on the next page. Settling happens once, after all the
         * clicks.
         */
        fun answer(vararg options: Int) {
            for (o in options) {
                page().findViewById<View>(listOf(R.id.option1, R.id.option2, R.id.option3, R.id.option4)[o - 1]).performClick()
                button(R.id.btnNext).performClick()
            }
            AppStart.settle()
        }
    }

    /**
     * Launches the dashboard and settles it, then clicks child 4 of the tab strip, which is the
     * TabLayout's first child and holds the tab views.
     */
    private fun openQuiz(): Quiz {
        val dash = AppStart.launch(Intent(app, DashBoardActivity::class.java)) as FragmentActivity
        AppStart.settle()
        val tabs = dash.findViewById<TabLayout>(R.id.tabLayout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(4).performClick() // the "Know Your Hair" tab
        return Quiz(dash)
    }

    @Test
    fun knowYourHair_asksFiveQuestionsThenShowsNoteRegimeAndProducts() {
        val quiz = openQuiz()
        assertEquals("How does your hair feel on the day of shower?", quiz.question())
        // The page's question, kept in its saved arguments, keeps its four answers.
        assertEquals(listOf("Silky", "Frizzy", "Unmanageable", "voluminous"),
            parcelled(quiz.pageFragment().arguments!!.getParcelable<Playlist>("QUESTION")!!).tags)
        // On the first page Back is hidden; Next without a choice only raises the toast and the
        // pager stays on page 0.
        assertFalse(quiz.button(R.id.btnBack).isShown)
        quiz.button(R.id.btnNext).performClick() // nothing chosen yet
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast())
        assertEquals(0, quiz.pager.currentItem)

        quiz.answer(1)
        assertEquals("Which day is your best hair day?", quiz.question())
        assertTrue(quiz.button(R.id.btnBack).isShown)
        quiz.button(R.id.btnBack).performClick()
        assertEquals("How does your hair feel on the day of shower?", quiz.question())
        assertFalse(quiz.button(R.id.btnBack).isShown)

        quiz.button(R.id.btnNext).performClick() // the first answer is kept
        quiz.answer(1, 1, 3, 3) // normal 5, oily 3: normal hair; heat answer 3 means the non-damaged serum
        // Exactly one result fetch is expected, and its path names the winning hair type.
        assertEquals(listOf("GET https://clients.example/app/api/knowyourhair/normal-hair"), sent("knowyourhair"))
        val results = quiz.results()
        // The second line is entry 2 of the welcome-note array, the same entry the tie test below
        // pairs with normal hair (dry 0, damaged 1, normal 2).
        assertEquals(listOf("Dear User ,", app.resources.getStringArray(R.array.hair_welcome_note)[2], "Hair Care Regime for you:"),
            texts(results).take(3))
        // Each row reads step label, product name, category and the matching step text; entry i of
        // the step array belongs to row i+1.
        val steps = app.resources.getStringArray(R.array.normal_step_array)
        val rv = results.findViewById<RecyclerView>(R.id.rvProducts)
        assertEquals(listOf(
            listOf("Step - 1", "Livon Pre-Wash Oil", "Pre-Wash", steps[0]),
            listOf("Step - 2", "Moisture Shampoo", "Shampoo", steps[1]),
            listOf("Step - 3", "Livon Silky Serum", "Post-Wash", steps[2]),
            listOf("Step - 4", "Light Conditioner", "Post-Wash", steps[3])), rows(rv))
        // On the results page Next is hidden and Check again takes its place.
        assertFalse(quiz.button(R.id.btnNext).isShown)
        assertTrue(quiz.button(R.id.btnCheckAgain).isShown)

        // Child 2 is the third attached row, the serum; its click starts the detail screen, whose
        // intent is checked for the detail class before it is launched.
        rv.getChildAt(2).performClick()
        val detail = AppStart.launch(started(quiz.dash).also { assertEquals(ProductDetailActivity::class.java.name, it.component!!.className) })
        // Only the last three visible texts are compared, so content higher up the detail screen
        // does not affect this check.
        assertEquals(listOf("Livon Silky Serum", "Post-Wash", "Serum for smooth, tangle-free hair."),
            AppStart.visibleTexts(detail).takeLast(3))

        // Check again goes back to the first question; with the answers cleared, Next hits the
        // empty-choice check and stays on page 0.
        quiz.button(R.id.btnCheckAgain).performClick()
        assertEquals("How does your hair feel on the day of shower?", quiz.question())
        assertFalse(quiz.button(R.id.btnCheckAgain).isShown)
        quiz.button(R.id.btnNext).performClick() // the old answers were cleared
        assertEquals(0, quiz.pager.currentItem)
    }

    @Test
    fun knowYourHair_tiesGoToDryThenDamagedThenNormal_andOilyNeverWinsOverNormal() {
        // Logged in, the greeting uses the stored username instead of the guest wording.
        login("seed-token-anita", "Anita Gurung", "1")
        val quiz = openQuiz()
        val notes = app.resources.getStringArray(R.array.hair_welcome_note)
        // Each round checks the newest result request, the greeting and note, and the product
        // names of all rows after the first two, then presses Check again so the next answer()
        // starts from question one.
        fun check(type: String, note: String, postWash: String) {
            assertEquals("GET https://clients.example/app/api/knowyourhair/$type", sent("knowyourhair").last())
            assertEquals(listOf("Dear Anita Gurung ,", note), texts(quiz.results()).take(2))
            assertEquals(listOf(postWash), rows(quiz.results().findViewById(R.id.rvProducts)).drop(2).map { it[1] })
            quiz.button(R.id.btnCheckAgain).performClick()
        }
        quiz.answer(1, 3, 1, 1, 1) // dry 2, damaged 2, normal 2, oily 2; heat answer 1: the damaged serum
        check("dry-hair", notes[0], "Livon Damage Protect Serum")
        quiz.answer(1, 3, 4, 2, 3) // damaged 2, normal 2, dry 1, oily 1
        check("damaged-hair", notes[1], "Livon Silky Serum")
        quiz.answer(1, 1, 1, 1, 1) // normal 3, oily 3, damaged 2, dry 1
        check("normal-hair", notes[2], "Livon Damage Protect Serum")
    }

    // ---- Evening at Six ----

    @Test
    fun eveningAtSix_showsAnsweredAndOpenQuestions_savesAnswers_refusesAnEmptyOne() {
        login("seed-token-bina", "Bina Magar", "2")
        val dash = AppStart.launch(Intent(app, DashBoardActivity::class.java)) as FragmentActivity
        AppStart.settle()
        // The evening entry sits on the dashboard's hair-types fragment; its click starts the poll
        // activity, which is then launched from the recorded intent.
        val hairTypes = dash.supportFragmentManager.fragments.filterIsInstance<HairTypeFragment>().single()
        hairTypes.view!!.findViewById<View>(R.id.ivEveningShow).performClick()
        val evening = AppStart.launch(started(dash))
        AppStart.settle()
        val rv = evening.findViewById<RecyclerView>(R.id.rvPoll)
        // Rows come in three kinds: an answered poll with percentages, an open question showing
        // only Submit because its empty EditText adds no text, and an unanswered poll listing bare
        // options.
        assertEquals(listOf(
            listOf("Who will win Miss Nepal 2019?", "Contestant 3", "50 %", "Contestant 7", "50 %", "Contestant 12", "0 %"),
            listOf("Which hair style suits the finale gown?", "Submit"),
            listOf("How often do you oil your hair?", "Every wash", "Once a week", "Rarely", "Never")), rows(rv))

        // The third row is the unanswered poll; after its save settles, the row switches to
        // percentages and gives the whole share to the chosen option.
        val poll = rv.getChildAt(2)
        poll.findViewById<ViewGroup>(R.id.llOptions).getChildAt(2).performClick() // "Rarely"
        AppStart.settle()
        assertEquals(listOf("POST https://clients.example/app/api/question/save {\"answer\":\"6\",\"question_id\":3}"), sent("question/save"))
        assertEquals(listOf("How often do you oil your hair?", "Every wash", "0 %", "Once a week", "0 %", "Rarely", "100 %", "Never", "0 %"),
            texts(poll))

        // Submitting an empty field sets the EditText error and sends nothing, so the save count
        // stays at the single poll answer.
        val question = rv.getChildAt(1)
        val input = question.findViewById<EditText>(R.id.etAnswer)
        question.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Cannot be Empty", input.error)
        assertEquals(1, sent("question/save").size)
        input.setText("Side Braid")
        question.findViewById<View>(R.id.btnSubmit).performClick()
        AppStart.settle()
        assertEquals("POST https://clients.example/app/api/question/save {\"answer\":\"Side Braid\",\"question_id\":2}", sent("question/save").last())
        // After the save the thank-you dialog appears and the row locks: input disabled and Submit
        // hidden.
        assertEquals(listOf("Thank you for your Response !", "Ok"), texts(dialog()!!.window!!.decorView))
        assertFalse(input.isEnabled)
        assertFalse(question.findViewById<View>(R.id.btnSubmit).isShown)

        // A new open question comes first: the list reuses the locked row for it, which takes an answer.
        val adapter = rv.adapter as PollAdapter
        // Inserting at 1 pushes the locked question down to position 2.
        adapter.items.add(1, Question().apply { type = "question"; position = 4; this.question = "Which serum do you use?"; required = false })
        adapter.notifyDataSetChanged()
        AppStart.settle()
        // Same view object, so the checks below show that binding the new question undid the lock,
        // not that a fresh view was made.
        assertEquals(question, rv.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(listOf("Which serum do you use?", "Submit"), texts(question))
        assertTrue(input.isEnabled && input.onCheckIsTextEditor())
    }

    @Test
    fun eveningAtSix_closedWhileTheAnswerIsSaved_showsNoDialogOnTheGoneScreen() {
        login("seed-token-bina", "Bina Magar", "2")
        // Built directly so the test can drive the lifecycle itself.
        val screen = Robolectric.buildActivity(EveningAtSixActivity::class.java).setup()
        AppStart.settle()
        val question = screen.get().findViewById<RecyclerView>(R.id.rvPoll).getChildAt(1)
        question.findViewById<EditText>(R.id.etAnswer).setText("Side Braid")
        question.findViewById<View>(R.id.btnSubmit).performClick()
        screen.pause().stop().destroy() // e.g. turned: the answer comes to the destroyed screen
        AppStart.settle()
        assertEquals(1, sent("question/save").size)
        // The request still went out once, yet no dialog was created after the response reached
        // the destroyed screen.
        assertNull(dialog())
    }

    // ---- Poll of the day and daily winners ----

    private fun openPoll(): Activity =
        AppStart.launch(Intent(app, LivonXViberActivity::class.java).putExtra("LOGIN_FLAG", true)).also { AppStart.settle() }

    @Test
    fun pollOfTheDay_offersLoginWithoutToken_thenVotes_seeAll_backShowsStickerThenCloses() {
        val guest = openPoll()
        assertEquals(listOf("GET https://api.example/api/poll/get-poll"), sent("get-poll"))
        // drop(1) skips the first visible text; a guest sees the question, four lettered options,
        // Submit, two winner names and the see-all link.
        assertEquals(listOf("Which round is your favourite?", "A.Swimsuit", "B.Talent", "C.Evening gown", "D.Question and answer",
            "Submit", "Sita Rai", "Puja Thapa", "See all winners"), AppStart.visibleTexts(guest).drop(1))
        guest.findViewById<View>(R.id.option2).performClick()
        guest.findViewById<View>(R.id.btnSubmitAnswer).performClick()
        // Without a token, Submit opens a login prompt instead of sending the vote.
        val offer = dialog() as AlertDialog
        assertEquals("you must be logged in to answer the question", offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs whatever the click queued on the main looper before the finishing check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(guest.isFinishing)
        val toLogin = started(guest)
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        // Accepting the prompt finishes the poll screen and starts login with the POLL flag set.
        assertTrue(toLogin.getBooleanExtra("POLL", false))

        val login = AppStart.launch(toLogin)
        login.findViewById<View>(R.id.llGoogle).performClick()
        // The sign-in result is fed back to the login screen for the intent it started; once
        // settled, login starts the poll again with LOGIN_FLAG true.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            GoogleSignIn.resultFor("g-kiran", "Kiran Lama", "kiran@example.com"))
        AppStart.settle()
        val poll = AppStart.launch(started(login).also { assertTrue(it.getBooleanExtra("LOGIN_FLAG", false)) })
        AppStart.settle()
        poll.findViewById<View>(R.id.btnSubmitAnswer).performClick() // nothing chosen
        assertEquals("Please choose your answer", ShadowToast.getTextOfLatestToast())
        // Submit without a choice shows a toast and posts nothing.
        assertEquals(0, sent("poll/save").size)
        poll.findViewById<View>(R.id.option2).performClick()
        poll.findViewById<View>(R.id.btnSubmitAnswer).performClick()
        AppStart.settle()
        // The body carries the chosen option number and the poll id; afterwards the thank-you line
        // uses the signed-in name and Submit is hidden.
        assertEquals(listOf("POST https://api.example/api/poll/save {\"user_answer\":2,\"poll_id\":7}"), sent("poll/save"))
        assertEquals("Kiran Lama, Thank You for participating.", poll.findViewById<TextView>(R.id.tvThankYou).text.toString())
        assertFalse(poll.findViewById<View>(R.id.btnSubmitAnswer).isShown)
        assertEquals(R.drawable.livon_thank_girl, stickerOf(dialog()!!))

        poll.findViewById<View>(R.id.seeAllWinners).performClick()
        assertEquals(DailyWinnerListActivity::class.java.name, started(poll).component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the thank-you sticker goes
        // Back does not finish at once: it shows the see-later sticker while the activity stays
        // open.
        poll.onBackPressed()
        assertEquals(R.drawable.livon_see_later, stickerOf(dialog()!!))
        assertFalse(poll.isFinishing)
        // Only after about two more seconds is that dialog dismissed and the activity finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertFalse(dialog()!!.isShowing)
        assertTrue(poll.isFinishing)
    }

    @Test
    fun pollOfTheDay_alreadyAnswered_showsTheThankYouState() {
        login("seed-token-bina", "Bina Magar", "2") // voted C in the seed
        val bina = openPoll()
        // A user who has already voted sees their option in the theme colour, the thank-you line
        // and no Submit.
        assertEquals(ContextCompat.getColor(app, R.color.theme_color), bina.findViewById<TextView>(R.id.option3).currentTextColor)
        assertEquals("Bina Magar, Thank You for participating.", bina.findViewById<TextView>(R.id.tvThankYou).text.toString())
        assertFalse(bina.findViewById<View>(R.id.btnSubmitAnswer).isShown)

        login("seed-token-anita", "Anita Gurung", "1") // two screens open before either vote
        val first = openPoll()
        val second = openPoll()
        first.findViewById<View>(R.id.option1).performClick()
        first.findViewById<View>(R.id.btnSubmitAnswer).performClick()
        AppStart.settle()
        second.findViewById<View>(R.id.option4).performClick()
        second.findViewById<View>(R.id.btnSubmitAnswer).performClick()
        AppStart.settle()
        // Both screens post, because neither knew of the other's vote when it opened.
        assertEquals(2, sent("poll/save").size)
        // the server refuses the second vote with "You have already answered poll of the day"
        assertEquals("Anita Gurung, Thank You for participating.", second.findViewById<TextView>(R.id.tvThankYou).text.toString())
        assertFalse(second.findViewById<View>(R.id.btnSubmitAnswer).isShown)
        assertEquals(R.drawable.livon_thank_girl, stickerOf(dialog()!!))
    }

    @Test
    fun pollOfTheDay_winnerRowReusedBeforeItsAvatarArrives_showsItsOwnWinnersImage() {
        val list = openPoll().findViewById<RecyclerView>(R.id.rvVotingWinners)
        val adapter = list.adapter as WinnerListAdapter
        // Six rows without pictures are appended after the seeded winners.
        adapter.winnerList.addAll((1..6).map { n -> Label().apply { name = "Winner $n" } }) // no pictures
        adapter.notifyDataSetChanged()
        // Baseline count of requests for the seeded winner's picture, so the wait below can detect
        // a new one.
        val asked = sent("winner-11.png").size
        list.scrollBy(2000, 0) // binds the rows again (Sita Rai's picture is asked for), then reuses them at the end
        // Waits in real time for up to five seconds because the picture request is made
        // asynchronously; the loop stops as soon as a new request appears.
        val end = System.currentTimeMillis() + 5000
        while (sent("winner-11.png").size == asked && System.currentTimeMillis() < end) Thread.sleep(20)
        // Repeated idling with short sleeps gives the late response time to post back to the main
        // looper and run there.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } // her picture arrives late
        val rows = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as WinnerListAdapter.WinnerViewHolder }
        // The reused rows now hold winners 4 to 6, which have no pictures, so each must still show
        // the placeholder rather than the late picture from the row's earlier binding.
        assertEquals(listOf("Winner 4", "Winner 5", "Winner 6"), rows.map { it.title.text.toString() })
        assertEquals(rows.map { R.drawable.user_image }, rows.map { shadowOf(it.avatar.drawable).createdFromResId })
    }

    @Test
    fun pollOfTheDay_closedWhileTheVoteIsSent_showsNoStickerOnTheGoneScreen() {
        login("seed-token-anita", "Anita Gurung", "1")
        // Built with the LOGIN_FLAG intent so the screen takes the logged-in path.
        val screen = Robolectric.buildActivity(LivonXViberActivity::class.java,
            Intent(app, LivonXViberActivity::class.java).putExtra("LOGIN_FLAG", true)).setup()
        AppStart.settle()
        screen.get().findViewById<View>(R.id.option1).performClick()
        screen.get().findViewById<View>(R.id.btnSubmitAnswer).performClick()
        screen.pause().stop().destroy() // e.g. turned: the answer comes to the destroyed screen
        AppStart.settle()
        assertEquals(1, sent("poll/save").size)
        // The vote was sent once, but no sticker dialog was created after the response reached the
        // destroyed screen.
        assertNull(dialog())
    }

    @Test
    fun dailyWinners_listsEachDayWithItsWinners() {
        val winners = AppStart.launch(Intent(app, DailyWinnerListActivity::class.java))
        AppStart.settle()
        // The winner list is fetched exactly once.
        assertEquals(listOf("GET https://clients.pageant.example/app/api/get-winner"), sent("get-winner"))
        // Days appear newest first, each heading followed by its own winners, and days may have
        // different numbers of winners.
        assertEquals(listOf("Winners of 2019-06-14", "Sita Rai", "Puja Thapa", "Winners of 2019-06-13", "Rina Shrestha",
            "Maya Tamang", "Winners of 2019-06-12", "Asha Karki"), AppStart.visibleTexts(winners).drop(1))
        // The progress bar is hidden once the list has loaded.
        assertFalse(winners.findViewById<View>(R.id.progressBarWinnerList).isShown)
    }
}
