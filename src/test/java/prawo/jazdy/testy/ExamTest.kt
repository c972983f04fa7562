/*
 * Robolectric tests for the exam flow: drawing 32 questions, answering them through the yes/no
 * buttons or the answer list, scoring out of 74 with a pass mark of 68, and the buttons on the
 * result screen. setUp loads the sample sheet, builds the category screen from the launch intent
 * and asserts the locale is "en", so expected strings come from the English resources. The exam
 * helper drives ExamActivity through ChoosedValues.questions and returns the intent that opens
 * ExamFinishedActivity. The result helpers build that screen, and tearDown clears the app locale
 * list.
 */
package prawo.jazdy.testy

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import pl.zendavio.prawojazdy.firebase.LanguageHelper
import prawo.jazdy.testy.AppHarness.app
import prawo.jazdy.testy.AppHarness.tap
import prawo.jazdy.testy.billing.BillingActivity2

@RunWith(RobolectricTestRunner::class)
class ExamTest {

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.loadSheet()
        Robolectric.buildActivity(ChoosingCategoryActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        assertEquals("en", LanguageHelper.checkLocale())
    }

    @After
    fun tearDown() = AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).isShown

    /**
     * Asserts that the last started activity is the given screen and that category "b" was passed
     * on, then returns the intent for more checks.
     */
    private fun opened(a: Activity, screen: Class<*>): Intent {
        val intent = AppHarness.started(a)!!
        assertEquals(screen.name, intent.component!!.className)
        assertEquals("b", intent.getStringExtra("category"))
        return intent
    }

    // Each question answered through its controls, rightly or not, in the order given.
    private fun exam(vararg right: Boolean): Intent {
        val exam = AppHarness.open(ExamActivity::class.java)
        // Each pass checks the shown row against the drawn list. Column 5 is the question, column
        // 16 the points, a column 14 ending in "wmv" shows the start button, and column 13 holds
        // the right answer letter.
        for (i in 0 until 32) {
            val r = ChoosedValues.questions[i]
            assertEquals(r[5], text(exam, R.id.question))
            assertEquals(r[16], text(exam, R.id.question_points2))
            assertEquals(r[14].endsWith("wmv"), shown(exam, R.id.start))
            // A right answer of T or N marks a yes/no question, which shows the yes button. Any
            // other question shows the list, whose first three items must be columns 6 to 8.
            val yesNo = r[13] == "T" || r[13] == "N"
            val list = exam.findViewById<ListView>(R.id.list)
            assertEquals(listOf(yesNo, !yesNo), listOf(shown(exam, R.id.yes), list.isShown))
            if (!yesNo) assertEquals(r.slice(6..8), (0..2).map { list.adapter.getItem(it) })
            val choices = if (yesNo) "TN" else "ABC"
            for (ok in right) {
                // A right answer picks the index of the right letter; a wrong one moves one step
                // on and wraps. For a yes/no answer of N, index 1 plus 1 is 2, and 2 mod 2 is 0,
                // so yes is tapped. For C in "ABC", 2 plus 1 wraps to 0, so item A is clicked.
                val pick = (choices.indexOf(r[13]) + if (ok) 0 else 1) % choices.length
                if (yesNo) tap(exam, if (pick == 0) R.id.yes else R.id.no)
                else list.performItemClick(null, pick, 0)
            }
            tap(exam, R.id.next_question)
        }
        // After the 32nd next_question tap, the result screen must have been started for category
        // b.
        return opened(exam, ExamFinishedActivity::class.java)
    }

    private fun result(intent: Intent) = Robolectric.buildActivity(ExamFinishedActivity::class.java, intent).setup().get()

    /**
     * Builds the result screen straight from a chosen score, without running an exam.
     */
    private fun result(points: Int) = result(Intent(app, ExamFinishedActivity::class.java).putExtra("category", "b").putExtra("points", points))

    private fun shows(result: Activity, points: Int, passed: Boolean) {
        // The maximum of 74 is fixed in the expected text. A pass shows the positive word in
        // green, and a fail shows the negative word in red.
        assertEquals("${app.getString(R.string.points)} $points/74", text(result, R.id.points_sum))
        val word = app.getString(if (passed) R.string.positive else R.string.negative)
        assertEquals("${app.getString(R.string.result)} $word", text(result, R.id.exam_result))
        assertEquals(if (passed) Color.GREEN else Color.RED, result.findViewById<TextView>(R.id.exam_result).currentTextColor)
    }

    @Test
    fun anExamAnsweredRightPassesWith74AndOpensTheReviewWhenSubscribed() {
        // Answering every question once and rightly must give the full 74 points.
        val intent = exam(true)
        assertEquals(74, intent.getIntExtra("points", -1))
        val result = result(intent)
        shows(result, 74, true)
        assertTrue(shown(result, R.id.checkAnswers))

        tap(result, R.id.checkAnswers)
        // Without a subscription, the review button opens nothing. Its alert's positive button
        // leads to BillingActivity2, and once isAvailable is set the same button opens the review.
        assertNull(AppHarness.started(result))
        assertEquals(app.getString(R.string.buy_availability), AppHarness.alertText())
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.idle()
        opened(result, BillingActivity2::class.java)

        ChoosedValues.isAvailable = true
        tap(result, R.id.checkAnswers)
        opened(result, CheckingAnswersActivity::class.java)
    }

    @Test
    fun theDrawIs20BasicAnd12SpecialistByPointsFromTheCategoryOnly() {
        // Draws for category am. The exam_description alert shown on entry is checked first.
        AppHarness.open(ExamActivity::class.java, "am")
        assertEquals(app.getString(R.string.exam_description), AppHarness.alertText())
        val q = ChoosedValues.questions
        // 32 distinct ids in column 0 mean no question was drawn twice.
        assertEquals(32, q.map { it[0] }.toSet().size)
        fun byPoints(rows: List<Array<String>>, structure: String): List<Int> {
            assertTrue(rows.all { it[15] == structure })
            return listOf("3", "2", "1").map { p -> rows.count { it[16] == p } }
        }
        // The first 20 rows must be PODSTAWOWY, split 10, 6 and 4 across 3, 2 and 1 points. The
        // last 12 must be SPECJALISTYCZNY, split 6, 4 and 2. Every column 17 list must include AM.
        assertEquals(listOf(10, 6, 4), byPoints(q.take(20), "PODSTAWOWY"))
        assertEquals(listOf(6, 4, 2), byPoints(q.drop(20), "SPECJALISTYCZNY"))
        assertTrue(q.all { "AM" in it[17].split(",") })
    }

    @Test
    fun aChangedAnswerReplacesTheOldOneSoNoneRightFails() {
        // Each question is answered rightly and then wrongly. If the second answer replaces the
        // first, nothing is right and the score is 0.
        val intent = exam(true, false)
        shows(result(intent), 0, false)
    }

    @Test
    fun thePassMarkIs68() {
        // 68 passes and 67 fails, which fixes the boundary.
        shows(result(68), 68, true)
        shows(result(67), 67, false)
    }

    @Test
    fun theResultLeadsToNextExamOnlyWithAConnectionLearningAndMenu() {
        val result = result(40)
        // With the flag off, nextExam only alerts. The learning and menu buttons are checked only
        // after the flag is back on.
        ChoosedValues.internet = false
        tap(result, R.id.nextExam)
        assertNull(AppHarness.started(result))
        assertEquals(app.getString(R.string.internet_access_needed), AppHarness.alertText())

        ChoosedValues.internet = true
        tap(result, R.id.nextExam)
        opened(result, ExamActivity::class.java)
        tap(result, R.id.learning)
        opened(result, LearningMenuActivity::class.java)
        tap(result, R.id.menu)
        assertEquals(ChoosingCategoryActivity::class.java.name, AppHarness.started(result)!!.component!!.className)
    }
}
