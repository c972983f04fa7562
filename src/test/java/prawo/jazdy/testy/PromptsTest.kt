/*
 * Robolectric tests for the rating prompt on the exam result screen, and for the mail offered when
 * a picture file is missing. The prompt in rate_prompt has two steps: yes leads to the store page,
 * and no leads to a feedback mail. Each final choice tested here hides the prompt and stores
 * "rated". result() sets firstExamMilis a number of days back and opens the screen with a score,
 * so each test controls the elapsed time and points the prompt depends on.
 */
package prawo.jazdy.testy

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import prawo.jazdy.testy.AppHarness.app
import prawo.jazdy.testy.AppHarness.tap

@RunWith(RobolectricTestRunner::class)
class PromptsTest {

    @Before
    fun setUp() {
        AppHarness.reset()
        ChoosedValues.initialized = true
    }

    private fun result(points: Int = 70, days: Long = 4): ExamFinishedActivity {
        // 86_400_000 ms is one day, so the default of 4 puts the first exam four days ago.
        ChoosedValues.firstExamMilis = System.currentTimeMillis() - days * 86_400_000
        return AppHarness.open(ExamFinishedActivity::class.java) { putExtra("points", points) }
    }

    private fun shown(a: Activity) = a.findViewById<View>(R.id.rate_prompt).visibility == View.VISIBLE
    private fun says(a: Activity) = a.findViewById<TextView>(R.id.are_you_satisfied).text.toString()
    private fun rated() = app.getSharedPreferences(app.getString(R.string.prefs), 0).getBoolean("rated", false)

    private fun assertMail(intent: Intent, subject: Int, text: String) {
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertArrayEquals(arrayOf(app.getString(R.string.email)), intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(app.getString(subject), intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aDuePromptLeadsToTheStorePage() {
        ChoosedValues.isAvailable = true
        val a = result()
        assertTrue(shown(a))
        assertEquals(app.getString(R.string.are_you_satisfied), says(a))
        tap(a, R.id.yes)
        assertEquals(app.getString(R.string.give_5_stars), says(a))
        tap(a, R.id.yes)
        val store = AppHarness.started(a)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The intent must view the app's own store page by its package name. Afterwards the prompt
        // is hidden, and both the flag and the preference are set.
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", store.dataString)
        assertTrue(!shown(a) && ChoosedValues.rated && rated())
    }

    @Test
    fun anUnhappyUserIsOfferedTheMailAndNoThanksClosesThePrompt() {
        ChoosedValues.isAvailable = true
        var a = result()
        tap(a, R.id.no)
        assertEquals(app.getString(R.string.mail_sending), says(a))
        tap(a, R.id.yes)
        assertMail(AppHarness.started(a)!!, R.string.critics, "")
        assertTrue(!shown(a) && rated())

        // Clearing the preferences and the flag makes the prompt due again for the second run.
        app.getSharedPreferences(app.getString(R.string.prefs), 0).edit().clear().commit()
        ChoosedValues.rated = false
        a = result()
        // Yes followed by no thanks starts nothing, but still records the prompt as rated.
        tap(a, R.id.yes)
        tap(a, R.id.no)
        assertNull(AppHarness.started(a))
        assertTrue(!shown(a) && rated())
    }

    @Test
    fun thePromptWaitsUntilItIsDue() {
        // The prompt stays hidden without a subscription, after only 2 days, with 67 points, and
        // once rated. The defaults of 70 points and 4 days meet each of these conditions.
        assertTrue(!shown(result()))
        ChoosedValues.isAvailable = true
        assertTrue(!shown(result(days = 2)))
        assertTrue(!shown(result(points = 67)))
        ChoosedValues.rated = true
        assertTrue(!shown(result()))
    }

    @Test
    fun aMissingPictureEndsInAnAlertThatReportsItByMail() {
        AppHarness.loadSheet()
        // firstChecking is cleared so no instruction alert appears. The only question is the row
        // whose column 14 names the missing sample file.
        ChoosedValues.firstChecking = false
        ChoosedValues.questions = arrayListOf(ChoosedValues.sheet.first { it[14] == SampleData.MISSING })
        val a = AppHarness.open(CheckingAnswersActivity::class.java)
        AppHarness.waitFor { AppHarness.alertText() != null }
        // The alert shows base_update and then the file name on its own line. Confirming it must
        // open a mail with file_name as the subject and that name as the text.
        assertEquals(app.getString(R.string.base_update) + "\n" + SampleData.MISSING, AppHarness.alertText())
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.idle()
        assertMail(AppHarness.started(a)!!, R.string.file_name, SampleData.MISSING)
    }
}
