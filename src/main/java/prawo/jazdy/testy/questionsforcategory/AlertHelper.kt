/*
 * Shows the dialogs of the learning and test screens, reading and writing flags and lists kept in
 * ChoosedValues. Actions that need the network check ChoosedValues.internet first and, when it is
 * false, show an alert through FirebaseHelper instead. The learning summary counts correct answers
 * with CheckingAnswersHelper.getTrueAnswer and then clears the shared learning lists, so it
 * belongs at the end of a learning session. The checkbox dialog writes the don't-show flags that
 * later decide whether dialogs of the same kind appear at all.
 */
package prawo.jazdy.testy.questionsforcategory

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout

import java.util.Locale

import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.ChoosedValues.category
import prawo.jazdy.testy.ChoosedValues.dontShowAdded
import prawo.jazdy.testy.ChoosedValues.dontShowRemoved
import prawo.jazdy.testy.ChoosedValues.learningAnswers
import prawo.jazdy.testy.ChoosedValues.learningQuestions
import prawo.jazdy.testy.R
import prawo.jazdy.testy.billing.BillingActivity2
import prawo.jazdy.testy.firebase.FirebaseHelper

object AlertHelper {

    /**
     * Reveals the given layout only when online; when offline it casts context to Activity, so
     * callers must pass an Activity.
     */
    fun onAlertEvent(context: Context, rl: RelativeLayout) {
        if (!ChoosedValues.internet) {
            FirebaseHelper.showAlert(context as Activity, context.getString(R.string.internet_access_needed))
        } else {
            rl.visibility = View.VISIBLE
        }
    }

    /**
     * On yes, opens BillingActivity2 with the category passed as the "category" extra, or shows
     * the no-internet alert when offline; no just closes the dialog.
     */
    fun showBuyAlert(context: Context, message: String, category: String) {
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage(message)
        builder.setPositiveButton(context.getText(R.string.yes)) { _, _ ->
            if (!ChoosedValues.internet) {
                FirebaseHelper.showAlert(context as Activity, context.getString(R.string.internet_access_needed))
            } else {
                val intent = Intent(context, BillingActivity2::class.java)
                intent.putExtra("category", category)
                context.startActivity(intent)
            }
        }
        builder.setNegativeButton(context.getText(R.string.no)) { _, _ -> }
        builder.show()
    }

    /**
     * The finishing and destroyed check runs only before posting; the summary itself is built 350
     * ms later on the main thread.
     */
    fun alertAfterLearning(activity: Activity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                // With no answers no summary is shown, but learningQuestions is still cleared
                // below.
                if (learningAnswers.size != 0) {
                    var goodAnswers = 0
                    learningAnswers.forEach {
                        if (it.answer == CheckingAnswersHelper.getTrueAnswer(it.row)) {
                            goodAnswers++
                        }
                    }
                    val badAnswers = learningAnswers.size - goodAnswers
                    val notAnswered = learningQuestions.size - learningAnswers.size
                    // Percentages are taken over all displayed questions, not just answered ones:
                    // with 10 displayed, 7 answered and 5 right, good is 5 (50%), bad 2 (20%) and
                    // not answered 3 (30%). Each is rounded on its own, so the three may not add
                    // up to exactly 100.
                    val goodAnswersPercentage = Math.round((100 * goodAnswers).toDouble() / learningQuestions.size.toDouble()).toInt()
                    val badAnswersPercentage = Math.round((100 * badAnswers).toDouble() / learningQuestions.size.toDouble()).toInt()
                    val notAnsweredPercentage = Math.round(((100 * notAnswered).toDouble() / learningQuestions.size)).toInt()

                    val goodString = activity.getString(R.string.good_answers_count)
                    val badString = activity.getString(R.string.bad_answers_count)
                    val notString = activity.getString(R.string.no_answers_count)
                    val percentString = activity.getString(R.string.percent_in_displayed)
                    val displayedQuestions = activity.getString(R.string.displayed_question_count)
                    val allQuestions = activity.getString(R.string.all_questions_count)
                    val lastString = activity.getString(R.string.last_question)
                    // The current entry of QuestionsHelper.questionNumbers is shown 1-based, so an
                    // entry of 41 is displayed as 42.
                    val lastQuestionNumber = QuestionsHelper.questionNumbers[QuestionsHelper.questionNumbersPosition] + 1
                    val categoryString = activity.getString(R.string.category)
                    val categoryInCaps = category.uppercase(Locale.ROOT)
                    FirebaseHelper.showAlert(activity, "$goodString $goodAnswers\n" +
                            "($goodAnswersPercentage$percentString)\n\n" +
                            "$badString $badAnswers\n" +
                            "($badAnswersPercentage$percentString)\n\n" +
                            "$notString $notAnswered\n" +
                            "($notAnsweredPercentage$percentString)\n\n" +
                            "$displayedQuestions ${learningQuestions.size}\n\n" +
                            "$allQuestions ${QuestionsHelper.finalList.size}\n\n" +
                            "$lastString $lastQuestionNumber\n\n" +
                            "$categoryString $categoryInCaps"
                    )
                    // Both lists are replaced with new empty ones, so the next session starts its
                    // counts from zero.
                    learningAnswers = ArrayList()
                }
                learningQuestions = ArrayList()
            }, 350)
        }
    }

    /**
     * Passing added selects the dontShowAdded flag, otherwise dontShowRemoved is used.
     */
    fun showDontShowAlert(context: Context, message: String, added: Boolean) {
        val checkBoxView = View.inflate(context, R.layout.dialog_checkbox, null)
        val checkBox = checkBoxView.findViewById<View>(R.id.checkbox) as CheckBox
        // The flag follows the checkbox, so unticking it again clears the flag.
        checkBox.setOnCheckedChangeListener { _, checked ->
            if (added) {
                dontShowAdded = checked
            } else {
                dontShowRemoved = checked
            }
        }
        checkBox.text = context.getString(R.string.dont_show)
        // Not cancelable, so the dialog closes only through OK.
        val builder = AlertDialog.Builder(context, R.style.DialogStyle)
        builder.setMessage(message)
            .setView(checkBoxView)
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> }
        // Shows the dialog only while the matching flag is unset; once it is ticked, later calls
        // for that kind show nothing.
        if (added && !dontShowAdded) {
            builder.show()
        }
        if (!added && !dontShowRemoved) {
            builder.show()
        }
    }
}
