package prawo.jazdy.testy.helpers

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Picture view that zooms with a pinch. At scale 1 it shows the picture with the scale type of its
 * layout; while zoomed it draws through its own matrix.
 */
class TouchImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * Taken at construction, after the layout's attributes are applied.
     */
    private val fitType = scaleType
    private val zoomMatrix = Matrix()
    /**
     * The zoom never goes past 4 times.
     */
    private val maxScale = 4f

    // Current zoom; setting it back to 1 shows the picture unzoomed.
    var saveScale = 1f
        set(value) {
            field = value
            // Back at 1 the layout's scale type is restored. The next zoom then starts from the
            // fitted picture again.
            if (value == 1f) scaleType = fitType
        }

    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamped to 1..4; at 3.5 a pinch factor of 1.5 gives 4, not 5.25.
            val newScale = (saveScale * detector.scaleFactor).coerceIn(1f, maxScale)
            // The first zoom starts from the matrix the layout's scale type produced.
            if (scaleType != ScaleType.MATRIX) {
                zoomMatrix.set(imageMatrix)
                scaleType = ScaleType.MATRIX
            }
            // The matrix is scaled by the change only: going from 2 to 3 posts 1.5 about the pinch
            // centre. At a limit the ratio is 1 and nothing moves.
            zoomMatrix.postScale(newScale / saveScale, newScale / saveScale, detector.focusX, detector.focusY)
            imageMatrix = zoomMatrix
            saveScale = newScale
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        // Returning true keeps every event of the gesture coming to this view.
        return true
    }
}
