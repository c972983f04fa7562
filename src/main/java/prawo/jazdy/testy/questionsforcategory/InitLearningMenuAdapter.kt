/*
 * Supplies a fixed menu of nine learning rows, each showing a loading spinner in place of its
 * size. The adapter holds no items of its own; each row's text depends only on its position.
 */
package prawo.jazdy.testy.questionsforcategory

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView

import prawo.jazdy.testy.R

class InitLearningMenuAdapter(private val activity: Activity) : ArrayAdapter<Int>(activity, 0) {

    override fun getCount(): Int {
        return 9
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            convertView = layoutInflater.inflate(R.layout.learning_menu_item, parent, false)
        }

        // A recycled view is reused as it is; the text and both visibilities are set again below,
        // so nothing from its earlier row carries over.
        val description = convertView!!.findViewById<TextView>(R.id.description)
        val size = convertView.findViewById<TextView>(R.id.size)
        val initProgress = convertView.findViewById<ProgressBar>(R.id.init_progress)
        // Rows 0 to 7 get a 1-based number prefix, so position 0 reads "1. " followed by the
        // all-questions text; row 8 has no number.
        var text = ""
        if (position != 8) {
            text = (position + 1).toString() + ". "
        }
        text += when (position) {
            1 -> activity.getString(R.string.vertical_signs)
            2 -> activity.getString(R.string.horizontal_signs)
            3 -> activity.getString(R.string.intersections)
            4 -> activity.getString(R.string.position)
            5 -> activity.getString(R.string.caution)
            6 -> activity.getString(R.string.health)
            7 -> activity.getString(R.string.special_questions)
            8 -> activity.getString(R.string.book)
            else -> activity.getString(R.string.all_questions)
        }
        description.text = text
        // Every row hides the size field and shows the progress bar.
        size.visibility = View.GONE
        initProgress.visibility = View.VISIBLE
        return convertView
    }
}
