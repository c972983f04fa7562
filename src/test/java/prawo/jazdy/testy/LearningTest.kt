/*
 * Robolectric tests for learning: the menu's entries, counts and paywall, and LearningActivity's
 * browsing, number jumps, answer checks, hard-question marking, German texts and restart state.
 * The menu helper loads the sample sheet and waits on ModeActivity until ChoosedValues.goLearning
 * is set. It then builds LearningMenuActivity from the intent the learning tap starts. learn
 * builds LearningActivity from whatever intent a menu entry starts, and learning() sets
 * isAvailable first so paid entries open. The tests read QuestionsHelper.finalList, basicListSize,
 * specialList and questionNumbers to know which question and saved position to expect.
 */
package prawo.jazdy.testy

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.opencsv.CSVReader
import java.io.File
import java.io.FileReader
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import prawo.jazdy.testy.AppHarness.alertText
import prawo.jazdy.testy.AppHarness.app
import prawo.jazdy.testy.AppHarness.tap
import prawo.jazdy.testy.bus.GoLearning
import prawo.jazdy.testy.questionsforcategory.CheckingAnswersHelper
import prawo.jazdy.testy.questionsforcategory.InitLearningMenuAdapter
import prawo.jazdy.testy.questionsforcategory.LearningMenuAdapter
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper

@RunWith(RobolectricTestRunner::class)
class LearningTest {

    @Before
    fun setUp() = AppHarness.reset()

    /**
     * Taps learning only after goLearning is set, then builds the menu from the intent that tap
     * started.
     */
    private fun menu(): LearningMenuActivity {
        AppHarness.loadSheet()
        val mode = AppHarness.open(ModeActivity::class.java)
        AppHarness.waitFor { ChoosedValues.goLearning }
        tap(mode, R.id.learning)
        return Robolectric.buildActivity(LearningMenuActivity::class.java, AppHarness.started(mode)).setup().get()
    }

    /**
     * Asks the adapter for a fresh row view instead of a child of the list, so every entry is
     * reachable even when the list has laid none out.
     */
    private fun LearningMenuActivity.entry(position: Int): View = findViewById<ListView>(R.id.lists).let { it.adapter.getView(position, null, it) }

    /**
     * Returns the intent the click started, or null when the entry only showed an alert.
     */
    private fun LearningMenuActivity.choose(position: Int): Intent? {
        entry(position).performClick()
        AppHarness.idle()
        return AppHarness.started(this)
    }

    private fun LearningMenuActivity.learn(position: Int) = Robolectric.buildActivity(LearningActivity::class.java, choose(position)).setup()

    private fun learning(position: Int): ActivityController<LearningActivity> {
        val menu = menu()
        ChoosedValues.isAvailable = true
        return menu.learn(position)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun LearningActivity.text(id: Int) = window.decorView.text(id)

    private fun LearningActivity.enter(id: Int, number: String) =
        findViewById<EditText>(id).run { setText(number); onEditorAction(EditorInfo.IME_ACTION_DONE); text.toString() }

    /**
     * Reads the sample file directly and keeps rows whose column 17 list includes B. This gives
     * expected counts that do not depend on the app's own query.
     */
    private fun sheet() = CSVReader(FileReader(File(SampleData.bucket(), "arkusz/questionsx138.csv"))).readAll().filter { "B" in it[17].split(",") }

    /**
     * Gives null when there is no intent, so a click that opened nothing compares as null.
     */
    private val Intent?.screen get() = this?.component?.className

    @Test
    fun theMenuShowsTheCountsAndOpensOnlyTheFreeListUnpaid() {
        val menu = menu()
        val sheet = sheet()
        val basic = sheet.filter { it[15] == "PODSTAWOWY" }
        // Expected counts per entry: the whole sheet first, then PODSTAWOWY rows with column 18
        // from 1 to 6, then the non-PODSTAWOWY rest. The ninth entry shows book_under instead of a
        // count.
        val counts = listOf(sheet.size) + (1..6).map { t -> basic.count { it[18] == "$t" } } + (sheet.size - basic.size)
        assertEquals(9, menu.findViewById<ListView>(R.id.lists).adapter.count)
        assertEquals(counts.map { "($it)" } + app.getString(R.string.book_under), (0..8).map { menu.entry(it).text(R.id.size) })
        assertEquals(app.getString(R.string.book), menu.entry(8).text(R.id.description))

        // Unpaid, entry 1 shows buy_availability and stores 2 in learningAfterBilling, while entry
        // 8 stores 3. Entry 2 opens freely and finalList holds exactly its count.
        assertNull(menu.choose(1))
        assertEquals(app.getString(R.string.buy_availability), alertText())
        assertEquals(2, ChoosedValues.learningAfterBilling)
        assertNull(menu.choose(8))
        assertEquals(3, ChoosedValues.learningAfterBilling)
        assertEquals(LearningActivity::class.java.name, menu.choose(2).screen)
        assertEquals(counts[2], QuestionsHelper.finalList.size)

        ChoosedValues.isAvailable = true
        // With isAvailable set, posting GoLearning refreshes the menu. Entry 1's count turns green
        // and the book entry opens BookActivity.
        EventBus.getDefault().post(GoLearning())
        AppHarness.idle(100)
        assertEquals(Color.GREEN, menu.findViewById<ListView>(R.id.lists).getChildAt(1).findViewById<TextView>(R.id.size).currentTextColor)
        assertEquals(BookActivity::class.java.name, menu.choose(8).screen)
        // Without a connection, even the whole-sheet entry opens nothing.
        ChoosedValues.internet = false
        assertNull(menu.choose(0))
        ChoosedValues.internet = true
        assertEquals(LearningActivity::class.java.name, menu.choose(5).screen)
        assertEquals(counts[5], QuestionsHelper.finalList.size)
    }

    @Test
    fun theMenuWaitsForTheSheetAndTheSubscriptionCheck() {
        // initialized is set before the sheet is loaded. The menu must first use
        // InitLearningMenuAdapter and switch to LearningMenuAdapter once the sheet is in.
        ChoosedValues.initialized = true
        val menu = AppHarness.open(LearningMenuActivity::class.java)
        assertTrue(menu.findViewById<ListView>(R.id.lists).adapter is InitLearningMenuAdapter)
        AppHarness.loadSheet()
        AppHarness.idle(200)
        assertTrue(menu.findViewById<ListView>(R.id.lists).adapter is LearningMenuAdapter)

        // Before the subscription check, a paid entry shows checking_payment. Once a ModeActivity
        // is open and goLearning is set, confirming that dialog leads to buy_availability.
        assertNull(menu.choose(1))
        assertEquals(app.getString(R.string.checking_payment), alertText())
        AppHarness.open(ModeActivity::class.java)
        AppHarness.waitFor { ChoosedValues.goLearning }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHarness.idle()
        assertEquals(app.getString(R.string.buy_availability), alertText())

        ChoosedValues.internet = false
        assertNull(menu.choose(2))
        assertEquals(app.getString(R.string.internet_access_needed), alertText())
    }

    @Test
    fun learningBrowsesJumpsChecksAndSummarisesTheAnswers() {
        val controller = learning(0)
        val learning = controller.get()
        val list = QuestionsHelper.finalList
        val basic = QuestionsHelper.basicListSize
        fun shows(i: Int) = assertEquals(list[i][5], learning.text(R.id.question))
        shows(0)
        tap(learning, R.id.next_question)
        shows(1)
        tap(learning, R.id.previous_question)
        shows(0)
        // Entering 5 jumps to index 4 and clears the box. The counter reads "5 / basic", counted
        // against the basic list.
        assertEquals("", learning.enter(R.id.edit_number, "5"))
        shows(4)
        assertEquals("5 / $basic", learning.text(R.id.question_number3))
        // Special numbers count within specialList, which follows the basic part in finalList, so
        // 3 maps to index basic + 2.
        learning.enter(R.id.edit_special_number, "3")
        shows(basic + 2)
        assertEquals("3 / ${QuestionsHelper.specialList.size}", learning.text(R.id.special_question_number3))

        // getTrueAnswer gives an option index from 0 to 2. It picks the expected proper_a,
        // proper_b or proper_c text and the item to click.
        val right = CheckingAnswersHelper.getTrueAnswer(list[basic + 2])
        tap(learning, R.id.check_answer)
        assertEquals(app.getString(listOf(R.string.proper_a, R.string.proper_b, R.string.proper_c)[right]), learning.text(R.id.proper))
        learning.findViewById<ListView>(R.id.list).performItemClick(null, right, 0)

        // Back should start the mode screen. Pausing and stopping the activity must save index
        // basic + 2 in questionNumbers[0].
        learning.onBackPressed()
        val back = AppHarness.startedFromApp()
        controller.pause().stop()
        assertEquals(basic + 2, QuestionsHelper.questionNumbers[0])
        // The mode screen built from that intent shows a summary. One right answer out of 4
        // displayed questions (0, 1, 4 and basic + 2) gives the 25. The last question is basic +
        // 3, the one-based number of index basic + 2.
        Robolectric.buildActivity(ModeActivity::class.java, back).setup()
        AppHarness.idle(400)
        val summary = alertText()!!
        assertTrue(summary, summary.startsWith("${app.getString(R.string.good_answers_count)} 1\n(25"))
        assertTrue(summary, "${app.getString(R.string.displayed_question_count)} 4\n" in summary)
        assertTrue(summary, "${app.getString(R.string.last_question)} ${basic + 3}\n" in summary)
    }

    @Test
    fun wrongNumbersAreClearedAndBrowsingStopsAtTheEnds() {
        val learning = learning(0).get()
        val list = QuestionsHelper.finalList
        // Tapping previous on the first question leaves it shown.
        tap(learning, R.id.previous_question)
        assertEquals(list[0][5], learning.text(R.id.question))
        // After jumping to the fifth question, 0 and list.size + 1 are cleared without moving. The
        // special box clears specialList.size + 1 the same way.
        learning.enter(R.id.edit_number, "5")
        for (n in listOf("0", "${list.size + 1}")) assertEquals("", learning.enter(R.id.edit_number, n))
        assertEquals("", learning.enter(R.id.edit_special_number, "${QuestionsHelper.specialList.size + 1}"))
        // A value typed into the special box without confirming is cleared when the other box is
        // used. The oversized 123456 keeps the fifth question shown.
        learning.findViewById<EditText>(R.id.edit_special_number).setText("2")
        assertEquals("", learning.enter(R.id.edit_number, "123456"))
        assertEquals("", learning.text(R.id.edit_special_number))
        assertEquals(list[4][5], learning.text(R.id.question))
        // Tapping next on the last question leaves it shown, so browsing stops at the end.
        learning.enter(R.id.edit_number, "${list.size}")
        tap(learning, R.id.next_question)
        assertEquals(list.last()[5], learning.text(R.id.question))
    }

    @Test
    fun rememberedQuestionsGetTheirOwnEntryWhereRememberRemoves() {
        val learning = learning(0).get()
        val number = QuestionsHelper.finalList[0][0].toInt()
        // The first remember tap adds the question and shows tough_added. A second tap in this
        // list leaves the id stored only once.
        tap(learning, R.id.remember)
        assertEquals(app.getString(R.string.tough_added), alertText())
        tap(learning, R.id.remember)
        assertEquals(listOf(number), ChoosedValues.difficultQuestions)

        // A stored hard question adds a tenth entry at position 8, labelled 9, and moves the book
        // to position 9. In that list remember reads remove and takes the question out.
        val menu = AppHarness.open(LearningMenuActivity::class.java)
        assertEquals(10, menu.findViewById<ListView>(R.id.lists).adapter.count)
        assertEquals("9. " + app.getString(R.string.difficult_questions), menu.entry(8).text(R.id.description))
        assertEquals("(1)", menu.entry(8).text(R.id.size))
        assertEquals(app.getString(R.string.book), menu.entry(9).text(R.id.description))
        val difficult = menu.learn(8).get()
        assertEquals(app.getString(R.string.remove), difficult.text(R.id.remember))
        tap(difficult, R.id.remember)
        assertTrue(ChoosedValues.difficultQuestions.isEmpty())
        assertEquals(app.getString(R.string.tough_removed), alertText())
    }

    @Test
    fun lawExplanationAndMediaFollowTheRow() {
        val learning = learning(0).get()
        val list = QuestionsHelper.finalList
        fun go(i: Int) = learning.enter(R.id.edit_number, "${i + 1}")
        // Picks the first row with the sample picture and with law (column 22) and explanation
        // (column 24) texts. go turns an index into the one-based number typed in.
        val jpg = list.indexOfFirst { it[14] == SampleData.JPG && it[22] != "" && it[24] != "" }
        go(jpg)
        tap(learning, R.id.law)
        assertEquals(list[jpg][22], alertText())
        tap(learning, R.id.explanation)
        assertEquals(list[jpg][24], alertText())
        AppHarness.waitFor { learning.findViewById<View>(R.id.photo).visibility == View.VISIBLE }

        // A row without law text labels the law button pending. A film row sets ChoosedValues.uri
        // to the sample film and shows the video view.
        go(list.indexOfFirst { it[22] == "" })
        assertEquals(app.getString(R.string.pending), learning.text(R.id.law))
        go(list.indexOfFirst { it[14] == SampleData.FILM })
        AppHarness.waitFor { ChoosedValues.uri != null }
        assertTrue(ChoosedValues.uri.toString().endsWith("multimedia5/film.mp4"))
        assertEquals(View.VISIBLE, learning.findViewById<View>(R.id.video).visibility)
    }

    @Test
    fun theGermanLocaleShowsGermanTextsAndLeavesOutRowsWithout() {
        // German is set before the menu loads. The finally block restores the locale list even
        // when an assertion fails.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("de"))
        try {
            val menu = menu()
            val learning = menu.learn(2).get()
            val list = QuestionsHelper.finalList
            // In German the question comes from column 9 and the law from column 23. With column
            // 25 empty, the explanation button reads pending_and_polish and shows column 26.
            assertEquals(list[0][9], learning.text(R.id.question))
            assertTrue(list.all { it[9].isNotBlank() })
            // Fewer rows than the sheet's PODSTAWOWY rows with column 18 of 2, because rows
            // without German text are left out.
            assertTrue(list.size < sheet().count { it[15] == "PODSTAWOWY" && it[18] == "2" })
            tap(learning, R.id.law)
            assertEquals(list[0][23], alertText())
            assertEquals("", list[0][25])
            assertEquals(app.getString(R.string.pending_and_polish), learning.text(R.id.explanation))
            tap(learning, R.id.explanation)
            assertEquals(list[0][26], alertText())
        } finally {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        }
    }

    @Test
    fun difficultQuestionsPositionsAndFirstUseFlagsSurviveARestart() {
        // Opens entry 4, marks the seventh question (index 6) and clears firstExam, then destroys
        // the activity and resets. The hard-question id, position 6 in questionNumbers[4], both
        // first-use flags and the reopened question must all come back.
        val controller = learning(4)
        val list = QuestionsHelper.finalList
        controller.get().enter(R.id.edit_number, "7")
        tap(controller.get(), R.id.remember)
        ChoosedValues.firstExam = false
        controller.pause().stop().destroy()

        AppHarness.reset()
        val menu = menu()
        assertEquals(listOf(list[6][0].toInt()), ChoosedValues.difficultQuestions)
        assertEquals(6, QuestionsHelper.questionNumbers[4])
        assertFalse(ChoosedValues.firstLearning || ChoosedValues.firstExam)
        ChoosedValues.isAvailable = true
        assertEquals(list[6][5], menu.learn(4).get().text(R.id.question))
    }
}
