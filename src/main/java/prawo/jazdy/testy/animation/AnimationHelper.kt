package prawo.jazdy.testy.animation

import android.view.View

object AnimationHelper {

    // Stops the hint animation on each view given.
    fun clearAnims(vararg views: View) {
        // A view with no running animation is left as it is.
        for (view in views) view.clearAnimation()
    }
}
