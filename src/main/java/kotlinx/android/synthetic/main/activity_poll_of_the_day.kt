/*
 * Typed shortcuts to the poll layout's views, each doing a findViewById on every access, so code
 * that reads one view many times pays for a lookup each time.
 */
package kotlinx.android.synthetic.main.activity_poll_of_the_day

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velbelia.livon.missnepal.R

// Views of layout activity_poll_of_the_day, looked up by id (stands in for the retired Kotlin Android Extensions).
val Activity.toolBar: Toolbar get() = findViewById(R.id.toolBar)
val Activity.tvQuestion: TextView get() = findViewById(R.id.tvQuestion)
val Activity.ivQuestion: ImageView get() = findViewById(R.id.ivQuestion)
/**
 * The four answer options are separate properties rather than a list, so code that loops over them
 * must name each one.
 */
val Activity.option1: TextView get() = findViewById(R.id.option1)
val Activity.option2: TextView get() = findViewById(R.id.option2)
val Activity.option3: TextView get() = findViewById(R.id.option3)
val Activity.option4: TextView get() = findViewById(R.id.option4)
/**
 * Views typed as plain View can be clicked or hidden, but anything more specific needs a cast.
 */
val Activity.btnSubmitAnswer: View get() = findViewById(R.id.btnSubmitAnswer)
val Activity.tvThankYou: TextView get() = findViewById(R.id.tvThankYou)
val Activity.ivLivonGirl: View get() = findViewById(R.id.ivLivonGirl)
val Activity.cvPoll: View get() = findViewById(R.id.cvPoll)
val Activity.cvDailyWinners: View get() = findViewById(R.id.cvDailyWinners)
val Activity.rvVotingWinners: RecyclerView get() = findViewById(R.id.rvVotingWinners)
val Activity.seeAllWinners: View get() = findViewById(R.id.seeAllWinners)
