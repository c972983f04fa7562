package prawo.jazdy.testy

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import prawo.jazdy.testy.database.DatabaseHandler
import prawo.jazdy.testy.firebase.FirebaseHelper
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper
import prawo.jazdy.testy.questionsforcategory.Validator

// Shared steps of the job tests: a fresh process state, the sample sheet, screens, taps and alerts.
object AppHarness {

    /**
     * Each field's value from the first reset, before any test changed it.
     */
    private val initial = HashMap<Field, Any?>()

    val app get() = RuntimeEnvironment.getApplication()

    // Static state outlives a test in the same sandbox, so each test starts from the first values.
    fun reset() {
        for (c in listOf(ChoosedValues::class.java, QuestionsHelper::class.java, DatabaseHandler::class.java,
            FirebaseHelper::class.java, Validator::class.java, EventBus::class.java))
            // Final fields cannot be set and are left as they are.
            for (f in c.declaredFields) if (Modifier.isStatic(f.modifiers) && !Modifier.isFinal(f.modifiers)) {
                f.isAccessible = true
                // The first value seen is kept for every later reset.
                if (f !in initial) initial[f] = f.get(null)
                val first = initial[f]
                // Lists and arrays are copied, so a test's edits never reach the stored first
                // value.
                f.set(null, if (first is ArrayList<*>) ArrayList(first) else if (first is Array<*>) first.clone() else first)
            }
        SampleData.bucket()
    }

    // Stores the sample sheet as the app does after a fetch.
    fun loadSheet() {
        // The flags a successful fetch leaves behind.
        ChoosedValues.initialized = true
        ChoosedValues.internet = true
        QuestionsHelper.populateBaseFromSheet(app, File(SampleData.bucket(), "arkusz/questionsx138.csv"))
    }

    fun <T : Activity> open(screen: Class<T>, category: String? = "b", extras: Intent.() -> Unit = {}): T {
        val intent = Intent(app, screen)
        if (category != null) intent.putExtra("category", category)
        intent.extras()
        // setup takes the screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Moves the paused main looper's clock forward and runs what became due, such as the 100 ms
     * poll.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    // Work on other threads (disk, storage) reports through the main looper.
    fun waitFor(what: () -> Boolean) {
        // Gives up after 60 seconds of wall time; the assertion below then fails the test.
        val end = System.currentTimeMillis() + 60_000
        while (!what() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    // A tap after the double-tap guard's interval.
    fun tap(activity: Activity, id: Int) {
        // 600 ms is past the 500 ms interval, so the tap is never taken as a double tap.
        idle(600)
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Each call takes the next started intent off the queue, or null.
     */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * Screens opened through the application context are recorded on the app, not on the activity.
     */
    fun startedFromApp(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Null when no dialog has been shown.
     */
    fun alertText(): String? = (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }
}
