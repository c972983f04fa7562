/*
 * Tests the book screen and a set of small forwarding helpers. Each chapter button starts a text
 * screen; the test builds it from the started intent and checks its text against the chapter
 * string. Back opens the mode screen with the category. The second test calls the helpers and
 * checks that each one reaches the platform call it wraps.
 */
package prawo.jazdy.testy

import android.graphics.Rect
import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint
import android.widget.TextView
import androidx.media3.ui.DefaultTimeBar
import androidx.tracing.`Trace$$ExternalSyntheticApiModelOutline0` as Outline
import kotlin.io.path.LinkFollowingExternalSyntheticApiModelOutline0 as PathOutline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import prawo.jazdy.testy.AppHarness.app

@RunWith(RobolectricTestRunner::class)
class BookAndForwardersTest {

    @Before
    fun setUp() = AppHarness.reset()

    @Test
    fun theBookOpensEachOfItsSixChapters() {
        ChoosedValues.initialized = true
        val book = AppHarness.open(BookActivity::class.java)
        val buttons = listOf(R.id.showBookSheet1, R.id.showBookSheet2, R.id.showBookSheet3, R.id.showBookSheet4, R.id.showBookSheet5, R.id.showBookSheet6)
        val chapters = listOf(R.string.chapter1, R.string.chapter2, R.string.chapter3, R.string.chapter4, R.string.chapter5, R.string.chapter6)
        for ((button, chapter) in buttons.zip(chapters)) {
            AppHarness.tap(book, button)
            val text = Robolectric.buildActivity(BookTextActivity::class.java, AppHarness.started(book)).setup().get()
            assertEquals(app.getString(chapter), text.findViewById<TextView>(R.id.book_text).text.toString())
        }
        book.onBackPressed()
        // Helper.backToMode starts from the application context, so the intent is read from the
        // application rather than from the activity.
        val back = AppHarness.startedFromApp()!!
        assertEquals(ModeActivity::class.java.name, back.component!!.className)
        assertEquals("b", back.getStringExtra("category"))
    }

    @Test
    fun theForwardersReachThePlatform() {
        // The file system exception keeps its file name, the performance point equals one built
        // directly, and the time bar keeps the rectangles given.
        assertEquals("f.csv", PathOutline.newFileSystemException("f.csv").file)
        assertEquals(PerformancePoint(1920, 1080, 30), Outline.m(1920, 1080, 30))
        val bar = DefaultTimeBar(app)
        val rects = listOf(Rect(0, 0, 10, 10))
        Outline.m(bar, rects)
        assertEquals(rects, bar.systemGestureExclusionRects)
        assertNotNull(Outline.m())
        assertNotNull(Outline.m("sync"))
    }
}
