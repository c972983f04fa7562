package prawo.jazdy.testy.questionsforcategory

import android.os.SystemClock

object Validator {

    /**
     * The guard is shared by every screen, so a tap on one button also blocks another for 500 ms.
     */
    private const val INTERVAL = 500L

    // Starts an interval back, so the first click always counts.
    private var lastClick = -INTERVAL

    /**
     * True for a click that comes too soon after the last accepted one, so a double tap acts once.
     */
    fun fastClicking(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A clock that was set back does not count as soon after.
        if (now - lastClick in 0 until INTERVAL) return true
        lastClick = now
        return false
    }
}
