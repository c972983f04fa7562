package prawo.jazdy.testy.Utils

import android.app.Activity
import androidx.core.content.ContextCompat

/**
 * Colours go through ContextCompat rather than the resources directly.
 */
object ImageUtils {

    // The colour value of a colour resource.
    fun color(activity: Activity, id: Int): Int = ContextCompat.getColor(activity, id)
}
