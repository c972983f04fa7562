/*
 * Robolectric tests for reviewing a finished exam in CheckingAnswersActivity: the grid of answer
 * cells, the chosen and right answers for each question, the manual controls, hard-question
 * marking and the exit when there is no exam. setUp builds the exam straight from the sample
 * sheet, 20 PODSTAWOWY rows then 12 SPECJALISTYCZNY, and stores it in ChoosedValues.questions.
 * Cell index therefore equals list position. Answers are added to questionsAndAnswers as
 * ResultElement entries before the screen opens.
 */
package prawo.jazdy.testy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.GridLayout
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prawo.jazdy.testy.AppHarness.app
import prawo.jazdy.testy.AppHarness.tap
import prawo.jazdy.testy.Results.ResultElement

@RunWith(RobolectricTestRunner::class)
class ReviewTest {

    private lateinit var q: ArrayList<Array<String>>

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.loadSheet()
        val sheet = ChoosedValues.sheet
        q = ArrayList(sheet.filter { it[15] == "PODSTAWOWY" }.take(20) + sheet.filter { it[15] == "SPECJALISTYCZNY" }.take(12))
        ChoosedValues.questions = q
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun cell(a: Activity, i: Int) = a.findViewById<GridLayout>(R.id.answers).getChildAt(i)
    /**
     * A cell counts as green when its background was made from green_bg.
     */
    private fun green(a: Activity, i: Int) = shadowOf(cell(a, i).background).createdFromResId == R.drawable.green_bg

    @Test
    fun theReviewShowsTheExamWithTheUsersAndTheRightAnswers() {
        // right is the true index for question 0 (0 for T, otherwise 1). q[1] gets the other
        // index, q[2] the index of its own letter and q[20] index 2. Cells 0 and 2 are right, cell
        // 1 is wrong and cell 3 has no answer.
        val right = if (q[0][13] == "T") 0 else 1
        ChoosedValues.questionsAndAnswers.addAll(listOf(ResultElement(q[0], 3, right),
            ResultElement(q[1], 3, 1 - (if (q[1][13] == "T") 0 else 1)), ResultElement(q[2], 3, "TN".indexOf(q[2][13])), ResultElement(q[20], 3, 2)))
        val a = AppHarness.open(CheckingAnswersActivity::class.java)
        AppHarness.idle(1000)
        // checking_answers_info appears here, unlike in the test that clears firstChecking. The
        // proper text stays hidden until check_answer is tapped.
        assertEquals(app.getString(R.string.checking_answers_info), AppHarness.alertText())
        assertEquals(q[0][5], text(a, R.id.question))
        assertEquals("1 / 20", text(a, R.id.question_number3))
        assertEquals(listOf(true, false, true, false), (0..3).map { green(a, it) })
        assertEquals(View.GONE, a.findViewById<View>(R.id.proper).visibility)
        tap(a, R.id.check_answer)
        assertEquals(app.getString(if (right == 0) R.string.proper_yes else R.string.proper_no), text(a, R.id.proper))

        // Cell 20 opens the first special question, counted 1 / 12. Only option 2, the stored
        // answer, has a background, and the right answer shown is proper_a.
        cell(a, 20).performClick()
        AppHarness.idle()
        assertEquals(q[20][5], text(a, R.id.question))
        assertEquals("1 / 12", text(a, R.id.special_question_number3))
        val list = a.findViewById<ListView>(R.id.list)
        assertEquals(listOf(false, false, true), (0..2).map { list.adapter.getView(it, null, list).background != null })
        assertEquals(app.getString(R.string.proper_a), text(a, R.id.proper))

        tap(a, R.id.law)
        assertEquals(q[20][22], AppHarness.alertText())
        tap(a, R.id.explanation)
        assertEquals(q[20][24], AppHarness.alertText())

        // Clicking cell 2 must put a colour filter on its background, while cell 0 has none.
        cell(a, 2).performClick()
        AppHarness.idle()
        assertNotNull(cell(a, 2).background.colorFilter)
        assertNull(cell(a, 0).background.colorFilter)
    }

    @Test
    fun manualControlsStayInTheExamAndRememberKeepsEachQuestionOnce() {
        ChoosedValues.firstChecking = false
        val a = AppHarness.open(CheckingAnswersActivity::class.java)
        AppHarness.idle(1000)
        assertNull(AppHarness.alertText())
        // visibilityChange hides the grid, shows little_middle and changes its label to show_grid.
        // A second tap restores the grid and the question_handling label.
        tap(a, R.id.visibilityChange)
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.answers).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.little_middle).visibility)
        assertEquals(app.getString(R.string.show_grid), text(a, R.id.visibilityChange))
        // Previous on the first question stays at 1 / 20, and next after cell 31 stays at 12 / 12,
        // so browsing stops at both ends.
        tap(a, R.id.previous_question)
        assertEquals("1 / 20", text(a, R.id.question_number3))
        tap(a, R.id.next_question)
        assertEquals(q[1][5], text(a, R.id.question))

        cell(a, 31).performClick()
        tap(a, R.id.next_question)
        assertEquals("12 / 12", text(a, R.id.special_question_number3))
        // Marking question 31 and then question 0 twice keeps each id once, in the order they were
        // first marked.
        tap(a, R.id.remember)
        assertEquals(app.getString(R.string.tough_added), AppHarness.alertText())
        cell(a, 0).performClick()
        tap(a, R.id.remember)
        tap(a, R.id.remember)
        assertEquals(listOf(q[0][0].toInt(), q[31][0].toInt()), ChoosedValues.difficultQuestions)

        tap(a, R.id.visibilityChange)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.answers).visibility)
        assertEquals(app.getString(R.string.question_handling), text(a, R.id.visibilityChange))
    }

    @Test
    fun withoutAnExamTheReviewLeavesForTheModeScreen() {
        // With no questions the screen is only created. It must start ModeActivity with category b
        // and finish itself.
        ChoosedValues.questions = null
        ChoosedValues.category = "b"
        val a = Robolectric.buildActivity(CheckingAnswersActivity::class.java, Intent(app, CheckingAnswersActivity::class.java).putExtra("category", "b")).create().get()
        val intent = AppHarness.started(a)!!
        assertEquals(ModeActivity::class.java.name, intent.component!!.className)
        assertEquals("b", intent.getStringExtra("category"))
        assertTrue(a.isFinishing)
    }
}
