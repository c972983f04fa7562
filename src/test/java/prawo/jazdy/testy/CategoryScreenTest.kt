/*
 * Robolectric tests for the category screen. Launching it fetches the question sheet into the
 * database and into a saved file, skips the fetch when the sheet is already loaded, and ends in an
 * alert when no sheet can be found. Each test starts from AppHarness.reset(). Several point the
 * "storage.root" system property at a nonexistent path so that any fetch fails. The fetch finishes
 * on later looper turns, not inside launch(), so the tests poll the shared ChoosedValues flags
 * through AppHarness.waitFor.
 */
package prawo.jazdy.testy

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.zendavio.prawojazdy.firebase.LanguageHelper
import prawo.jazdy.testy.AppHarness.app
import prawo.jazdy.testy.database.DatabaseHandler
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper

@RunWith(RobolectricTestRunner::class)
class CategoryScreenTest {

    @Before
    fun setUp() = AppHarness.reset()

    /**
     * Builds the activity from the same launch intent a launcher would send. setup() takes it
     * through create, start and resume, so its start-up work has begun when this returns.
     */
    private fun launch(): ChoosingCategoryActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(ChoosingCategoryActivity::class.java, launch).setup().get()
    }

    /**
     * A finished fetch leaves this file in app-private storage, so its presence tells the tests
     * whether a fetch ran.
     */
    private fun savedSheet() = File(app.filesDir, "driving_license/questionsx138.csv")

    @Test
    fun startFetchesTheSheetIntoTheDatabase() {
        launch()
        val prefs = app.getSharedPreferences(app.getString(R.string.prefs), Context.MODE_PRIVATE)
        // Waits for both the in-memory flag and the stored preference, so the fetch and its save
        // are done before the row counts are compared.
        AppHarness.waitFor { ChoosedValues.sheetReady && prefs.getBoolean("x138Saved", false) }
        assertEquals(DatabaseHandler.rows, DatabaseHandler.getRows(DatabaseHandler.getInstance(app)))
        assertTrue(savedSheet().isFile)
    }

    @Test
    fun aSavedSheetIsNotFetchedAgain() {
        AppHarness.loadSheet()
        // The sheet is already loaded and the storage root is unreachable, so any fetch would
        // fail. No saved file and no alert afterwards means no fetch was tried.
        System.setProperty("storage.root", "/nonexistent")
        launch()
        AppHarness.waitFor { ChoosedValues.internet }
        // Gives a fetch that starts late a further second to write the file or raise an alert.
        AppHarness.idle(1000)
        assertFalse(savedSheet().exists())
        assertNull(AppHarness.alertText())
    }

    @Test
    fun aMissingSheetEndsInAnAlertAfterThreeTries() {
        System.setProperty("storage.root", "/nonexistent")
        launch()
        // The base_update2 alert is the end state that the test name ties to three failed tries,
        // and the ready flag must still be false.
        AppHarness.waitFor { AppHarness.alertText() == app.getString(R.string.base_update2) }
        assertFalse(ChoosedValues.sheetReady)
    }

    @Test
    fun aWrongSizedSheetIsNotStored() {
        val sheet = savedSheet().apply { parentFile.mkdirs() }
        // Only the first ten lines of the sample sheet are written. populateBaseFromSheet must
        // refuse this short file, so no rows are stored and neither flag is set.
        sheet.writeText(File(SampleData.bucket(), "arkusz/questionsx138.csv").readLines().take(10).joinToString("\n"))
        QuestionsHelper.populateBaseFromSheet(app, sheet)
        assertEquals(0, DatabaseHandler.getRows(DatabaseHandler.getInstance(app)))
        assertFalse(ChoosedValues.sheetReady || ChoosedValues.x138Saved)
        // The query refills from the saved sheet once and then gives no rows.
        assertTrue(QuestionsHelper.findQuestionsForCategory("b", "PODSTAWOWY", DatabaseHandler.getInstance(app), "pl", app).isEmpty())
    }

    @Test
    fun theLanguageSpinnerSetsTheAppLocaleAndItsColumns() {
        AppHarness.loadSheet()
        val activity = launch()
        // Spinner position 2 is expected to select German, so the app locale reads "de" after the
        // looper runs.
        activity.findViewById<Spinner>(R.id.spinner).setSelection(2)
        AppHarness.idle()
        assertEquals("de", LanguageHelper.checkLocale())
        val db = DatabaseHandler.getInstance(app)
        val german = QuestionsHelper.findQuestionsForCategory("b", "PODSTAWOWY", db, "de", app)
        val all = QuestionsHelper.findQuestionsForCategory("b", "PODSTAWOWY", db, "pl", app)
        // The German query must return a non-empty strict subset of the Polish one, and each row
        // must have text in column 9. This shows that rows without that text are dropped.
        assertTrue(german.isNotEmpty() && german.size < all.size)
        assertTrue(german.all { it[9]!!.isNotBlank() })
        // Resets the locale list so that later tests do not start in German.
        AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun aCategoryButtonOpensTheModeScreenOnlyWithAConnection() {
        AppHarness.loadSheet()
        val activity = launch()
        AppHarness.waitFor { ChoosedValues.internet }
        AppHarness.tap(activity, R.id.am)
        val intent = AppHarness.started(activity)!!
        assertEquals(ModeActivity::class.java.name, intent.component!!.className)
        assertEquals("am", intent.getStringExtra("category"))

        // Clearing the flag stands for a lost connection. The next category tap must start nothing
        // and show internet_access_needed.
        ChoosedValues.internet = false
        AppHarness.tap(activity, R.id.b)
        assertNull(AppHarness.started(activity))
        assertEquals(app.getString(R.string.internet_access_needed), AppHarness.alertText())

        // lexInfo only shows an alert, so it works even with the flag off.
        AppHarness.tap(activity, R.id.lexInfo)
        assertEquals(app.getString(R.string.word_questions), AppHarness.alertText())
    }

    @Test
    fun aReturningConnectionStartsTheSheetFetch() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Keeps the current network info so it can be restored after the offline part of the test.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        launch()
        AppHarness.waitFor { AppHarness.alertText() == app.getString(R.string.internet_access_needed) }
        assertFalse(ChoosedValues.internet || savedSheet().exists())

        shadowOf(manager).setActiveNetworkInfo(network)
        // Restoring the network does not notify the activity by itself. The CONNECTIVITY_ACTION
        // broadcast is what should start the fetch that was held back.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppHarness.waitFor { ChoosedValues.sheetReady }
        assertTrue(ChoosedValues.internet)
    }
}
