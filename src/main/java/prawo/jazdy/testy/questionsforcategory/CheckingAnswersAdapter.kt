package prawo.jazdy.testy.questionsforcategory

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import prawo.jazdy.testy.R

/**
 * The A/B/C answers of a question; the row at selected (the user's answer) is marked.
 */
class CheckingAnswersAdapter(context: Context, answers: Array<String>, private val selected: Int = -1) :
    ArrayAdapter<String>(context, R.layout.answer_item, answers) {

    /**
     * With the default -1, no row matches and none is marked.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // A recycled row may carry the mark, so the others are set back to plain.
        if (position == selected) view.setBackgroundResource(R.color.colorAccent2)
        else view.background = null
        return view
    }
}
