/*
 * Colours and wires the answer grid of CheckingAnswersActivity from the questions and answers held
 * in ChoosedValues. Grid cells may not exist yet when these methods run, so the colouring methods
 * post themselves again every 300 ms until the needed children exist, and stop once the activity
 * is finishing or destroyed. Each shown cell posts a DisplayQuestion event carrying its index when
 * clicked. getTrueAnswer turns a row's answer letter into the index that stored answers are
 * compared against.
 */
package prawo.jazdy.testy.questionsforcategory

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout

import org.greenrobot.eventbus.EventBus

import prawo.jazdy.testy.CheckingAnswersActivity
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.R
import prawo.jazdy.testy.bus.DisplayQuestion

object CheckingAnswersHelper {

    fun setColorFilter(answers: GridLayout, color: Int, activity: CheckingAnswersActivity, questionNumber: Int) {
        // Returns early when the activity is finishing or destroyed, so no retry outlives it.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Tints the cell's current background with SRC_ATOP: BlendModeColorFilter from API 29 (Q)
        // on, the PorterDuff call before that.
        if (answers.getChildAt(questionNumber) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val mode = BlendMode.SRC_ATOP
                answers.getChildAt(questionNumber).background.colorFilter =
                        BlendModeColorFilter(color, mode)
            } else {
                answers.getChildAt(questionNumber)
                        .background
                        .setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            // The grid is not filled yet, try again later
            Handler().postDelayed({
                setColorFilter(answers, color, activity, questionNumber)
            }, 300)
        }

    }
    fun removeColorFilters(answersGrid: GridLayout) {
        // Clears the tint on the first 32 cells, indices 0 to 31.
        for (i in 0..31) {
            answersGrid.getChildAt(i)
                .background.clearColorFilter()
        }
    }

    fun setGridAnswersColors(answers: GridLayout, activity: CheckingAnswersActivity) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Waits until both the first and the last needed cell exist before touching any of them.
        if (answers.getChildAt(0) == null || answers.getChildAt(ChoosedValues.questions.size - 1) == null) {
            Handler().postDelayed({
                setGridAnswersColors(answers, activity)
            }, 300)
            return
        }
        var i = 0
        while (i <= ChoosedValues.questions.size - 1) {
            answers.getChildAt(i).visibility = View.VISIBLE
            val view = answers.getChildAt(i)
            setListener(view, i)
            // A cell turns green when a stored answer's row has the same first field (compared
            // case-sensitively) and its answer equals the correct index; otherwise its background
            // is left unchanged.
            for (element in ChoosedValues.questionsAndAnswers) {
                if (element.row[0].equals(ChoosedValues.questions[i][0], false)) {
                    if (element.answer == getTrueAnswer(ChoosedValues.questions[i])) {
                        answers.getChildAt(i).setBackgroundResource(R.drawable.green_bg)
                    }
                }
            }
            i++
        }
    }

    private fun setListener(button: View, i: Int) {
        button.setOnClickListener {
            EventBus.getDefault().post(DisplayQuestion(i))
        }
    }

    /**
     * Reads column 13 of the row: "T" and "A" give 0, "N" and "B" give 1, "C" gives 2, and any
     * other value gives -1.
     */
    fun getTrueAnswer(row: Array<String>): Int {
        var answer = -1
        when (row[13]) {
            "T" -> answer = 0
            "N" -> answer = 1
            "A" -> answer = 0
            "B" -> answer = 1
            "C" -> answer = 2
        }
        return answer
    }

    /**
     * Switches between the grid and the question controls, so only one of the two sides is visible
     * at a time, and updates the button text to match.
     */
    fun middleButtonsVisibility(answers: GridLayout,
                                question_manual: View, visibilityChange: Button,
                                context: Context, question_number1: LinearLayout,
                                special_question_number1: LinearLayout) {
        if (answers.visibility == View.VISIBLE) {
            answers.visibility = View.INVISIBLE
            question_number1.visibility = View.VISIBLE
            special_question_number1.visibility = View.VISIBLE
            question_manual.visibility = View.VISIBLE
            visibilityChange.text = context.getString(R.string.show_grid)
        } else {
            answers.visibility = View.VISIBLE
            question_number1.visibility = View.INVISIBLE
            special_question_number1.visibility = View.INVISIBLE
            question_manual.visibility = View.INVISIBLE
            visibilityChange.text = context.getString(R.string.question_handling)
        }
    }
}
