/*
 * Shows the result of a finished exam and routes the user to the answer review, another exam, the
 * learning menu or the category list. The category from the launching intent is kept for every
 * later screen, and the points extra decides the pass or fail display. The answer review goes
 * through a purchase check, and it also opens on a ShowExamResults event, which arrives only
 * between onStart and onStop. Every forward navigation finishes this screen.
 */
package prawo.jazdy.testy

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import prawo.jazdy.testy.Rating.RateHelper
import prawo.jazdy.testy.billing.BillingHelper
import prawo.jazdy.testy.bus.ShowExamResults
import prawo.jazdy.testy.firebase.FirebaseHelper
import prawo.jazdy.testy.helpers.Helper
import prawo.jazdy.testy.questionsforcategory.AlertHelper

class ExamFinishedActivity : BaseActivity() {

    private lateinit var category: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_exam_finished)

        // Throws if the "category" extra is missing, so the caller must always supply it.
        category = intent.getStringExtra("category")!!
        // A missing "points" extra falls back to 100, which is above the pass mark, so the screen
        // then shows a pass.
        setTexts(intent.getIntExtra("points", 100).toString())
    }

    override fun onStart() {
        super.onStart()

        // With no questions held in ChoosedValues there is nothing to review, so the card that
        // opens the answer review is hidden.
        if (ChoosedValues.questions == null) findViewById<CardView>(R.id.checkAnswers).visibility = View.INVISIBLE

        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // Back does not simply finish; it hands navigation to Helper.backToMode for the current
        // category.
        Helper.backToMode(applicationContext, category)
    }

    private fun setTexts(pointsString: String) {
        // Appends to the label text already set in the layout, so a score of 70 reads as that
        // label followed by " 70/74".
        findViewById<TextView>(R.id.points_sum).setText(findViewById<TextView>(R.id.points_sum).text.toString() + " " + pointsString + "/74")
        var resultString = resources.getString(R.string.negative)
        findViewById<TextView>(R.id.exam_result).setTextColor(Color.RED)
        // A score of 68 or more passes, so 68 shows green with the rate prompt and 67 stays red
        // with the negative text.
        if (pointsString.toInt() >= 68) {
            resultString = resources.getString(R.string.positive)
            findViewById<TextView>(R.id.exam_result).setTextColor(Color.GREEN)

            val container = findViewById<View>(R.id.rate_prompt)
            RateHelper.rateDialog(container, this)
        }
        findViewById<TextView>(R.id.exam_result).setText(resources.getString(R.string.result) + " " + resultString)
    }

    fun checkAnswers(view: View) {

        if (!BillingHelper.isAvailableToUseNow()) {
            val buyMessage = getString(R.string.buy_availability)
            AlertHelper.showBuyAlert(this, buyMessage, category)
            // The flag is set only on the purchase path, after the buy alert is shown.
            ChoosedValues.learningAfterBilling = 1
        } else {
            goToAnswers()
        }
    }

    private fun goToAnswers() {
        val intent = Intent(this, CheckingAnswersActivity::class.java)
        intent.putExtra("category", category)
        startActivity(intent)
        // Finishing here keeps Back on the review screen from returning to this result.
        finish()
    }

    fun nextExam(view: View) {

        // A new exam needs the internet flag; without it only an alert is shown and the user stays
        // here.
        if (!ChoosedValues.internet) {
            val message = getString(R.string.internet_access_needed)
            FirebaseHelper.showAlert(this, message)
            return
        }

        val intent = Intent(this, ExamActivity::class.java)
        intent.putExtra("category", category)
        startActivity(intent)
        finish()
    }

    fun learning(view: View) {
        val intent = Intent(this, LearningMenuActivity::class.java)
        intent.putExtra("category", category)
        startActivity(intent)
        finish()
    }

    /**
     * No category is passed, because the category screen is where one is picked.
     */
    fun menu(view: View) {
        val intent = Intent(this, ChoosingCategoryActivity::class.java)
        startActivity(intent)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShowExamResults) {
        goToAnswers()
    }
}
