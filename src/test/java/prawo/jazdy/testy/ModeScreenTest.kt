/*
 * Robolectric tests for the mode screen's buttons (instructions, change category, back, exam and
 * learning) and for the connection check that blocks exam and learning. opened asserts which
 * screen was started and, for every screen except the category screen, that category b is passed
 * on.
 */
package prawo.jazdy.testy

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prawo.jazdy.testy.AppHarness.app
import prawo.jazdy.testy.AppHarness.tap

@RunWith(RobolectricTestRunner::class)
class ModeScreenTest {

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.loadSheet()
    }

    private fun opened(activity: Activity, screen: Class<*>) {
        val intent = AppHarness.started(activity)!!
        assertEquals(screen.name, intent.component!!.className)
        if (screen != ChoosingCategoryActivity::class.java) assertEquals("b", intent.getStringExtra("category"))
    }

    @Test
    fun theModeScreenLeadsToExamLearningAndCategories() {
        // Waits for goLearning before tapping. Back must open the category screen just as
        // changeCategory does, and a fresh mode screen is used for the learning check.
        var mode = AppHarness.open(ModeActivity::class.java)
        AppHarness.waitFor { ChoosedValues.goLearning }
        tap(mode, R.id.exam_instruction)
        assertEquals(app.getString(R.string.exam_description), AppHarness.alertText())
        tap(mode, R.id.changeCategory)
        opened(mode, ChoosingCategoryActivity::class.java)
        mode.onBackPressed()
        opened(mode, ChoosingCategoryActivity::class.java)
        tap(mode, R.id.exam)
        opened(mode, ExamActivity::class.java)

        mode = AppHarness.open(ModeActivity::class.java)
        tap(mode, R.id.learning)
        opened(mode, LearningMenuActivity::class.java)
    }

    @Test
    fun withoutAConnectionExamAndLearningOnlyAlert() {
        val mode = AppHarness.open(ModeActivity::class.java)
        // With the flag off, neither button starts anything. Each shows internet_access_needed,
        // and the screen stays open.
        ChoosedValues.internet = false
        for (id in listOf(R.id.exam, R.id.learning)) {
            tap(mode, id)
            assertNull(AppHarness.started(mode))
            assertEquals(app.getString(R.string.internet_access_needed), AppHarness.alertText())
        }
        assertFalse(mode.isFinishing)
    }
}
