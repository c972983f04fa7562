/*
 * Drives a quiz screen's question area. It picks the question and answer texts out of a row of
 * strings by locale column, then shows either a three-item list or yes/no buttons. It records each
 * chosen answer through ResultsHelper and posts a Shaking event. The Activity and root layout are
 * held through weak references, and the view fields are lateinit, so initialize must have run
 * before answer, answerWithInfo, buttonsVisibility, resizeQuestionText or showProperAnswer(Int) is
 * called. It also sets up the law and explanation buttons, colours progress bars, hides the
 * keyboard and returns to category selection.
 */
package prawo.jazdy.testy.questionsforcategory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import pl.zendavio.prawojazdy.firebase.LanguageHelper
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.ChoosingCategoryActivity
import prawo.jazdy.testy.R
import prawo.jazdy.testy.Results.ResultElement
import prawo.jazdy.testy.Results.ResultsHelper
import prawo.jazdy.testy.Utils.ImageUtils
import prawo.jazdy.testy.bus.Shaking
import prawo.jazdy.testy.firebase.FirebaseHelper
import java.lang.ref.WeakReference

/**
 * Passing start = true skips view binding in init, so the caller must call initialize itself once
 * the layout holds the expected views.
 */
class UIHelper(
    activity: Activity,
    layout: ViewGroup,
    start: Boolean = false
) {
    /**
     * Most methods dereference this with !!, so calling them after the Activity has been collected
     * throws a NullPointerException.
     */
    val mActivity: WeakReference<Activity> = WeakReference(activity)
    private val layout: WeakReference<ViewGroup> = WeakReference(layout)
    private lateinit var yes: Button
    private lateinit var no: Button
    private lateinit var question: TextView
    private lateinit var listView: ListView
    private lateinit var answersButtons: View
    /**
     * Read once at construction, this selects which row columns answersList and displayQuestion
     * read. showLawAndExplanation asks LanguageHelper again instead of using this field.
     */
    var language: String

    init {
        if (!start) {
            initialize()
        }
        language = LanguageHelper.checkLocale()
    }

    /**
     * Binds the five views from the layout. A caught IllegalStateException is only logged, so any
     * field after the failing lookup stays unassigned and its first later use throws.
     */
    fun initialize() {
        try {
            yes = layout.get()!!.findViewById<View>(R.id.yes) as Button
            no = layout.get()!!.findViewById<View>(R.id.no) as Button
            answersButtons = layout.get()!!.findViewById(R.id.answer_buttons)
            listView = layout.get()?.findViewById<View>(R.id.list) as ListView
            question = layout.get()!!.findViewById<View>(R.id.question) as TextView
        } catch (e: IllegalStateException) {
            if (e.message != null) {
                Log.e(javaClass.name, e.message!!)
            }
        }
    }

    /**
     * Switches between yes/no mode and list mode. It does not touch the answersButtons container,
     * which answer and answerWithInfo manage themselves.
     */
    fun buttonsVisibility(buttons: Boolean) {
        if (buttons) {
            yes.visibility = View.VISIBLE
            no.visibility = View.VISIBLE
            listView.visibility = View.GONE
        } else {
            yes.visibility = View.GONE
            no.visibility = View.GONE
            listView.visibility = View.VISIBLE
        }
    }

    /**
     * Two answers from answersList mean a yes/no question, and three mean a multiple-choice list.
     * Each handler captures itemPosition, then calls saveQuestionAndAnswer before checkAnswer with
     * that index and trueAnswer. It then redraws the highlight and posts a shake.
     */
    fun answer(row: Array<String>, questionPoints: Int, exam: Boolean = false, learning: Boolean = false) {
        val answerList: Array<String> = answersList(row)
        val trueAnswer: Int = CheckingAnswersHelper.getTrueAnswer(row)
        var itemPosition = 0

        // Resets both buttons so a highlight left from the previous question does not carry over.
        setBlue(yes)
        setBlue(no)
        // In learning mode row[0] serves as the question's identity. The row is appended only if
        // no stored row has the same first field, so showing a question again does not add it
        // twice.
        if (learning) {
            var add = true
            for (row2 in ChoosedValues.learningQuestions) {
                if (row[0] == row2[0]) {
                    add = false
                }
            }
            if (add) {
                ChoosedValues.learningQuestions.add(row)
            }
        }
        if (answerList.size == 3) {
            listView.visibility = View.VISIBLE
            listView.setAdapter(
                CheckingAnswersAdapter(
                    mActivity.get()!!.applicationContext,
                    answerList
                )
            )
            // Each tap rebuilds the adapter with the tapped position, so the adapter can draw that
            // row as selected.
            listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    itemPosition = position
                    ResultsHelper.saveQuestionAndAnswer(
                        row,
                        questionPoints,
                        itemPosition,
                        exam,
                        learning
                    )

                    ResultsHelper.checkAnswer(itemPosition, trueAnswer, questionPoints)
                    listView.adapter = CheckingAnswersAdapter(
                        mActivity.get()!!.applicationContext,
                        answerList,
                        position
                    )

                    shaking()
                }
            })
            // The same button views are reused across questions, so handlers from an earlier
            // yes/no question are cleared to keep them from recording against this row.
            yes.setOnClickListener(null)
            no.setOnClickListener(null)
            answersButtons.visibility = View.GONE

        } else {
            // "Yes" is index 0 and "no" is index 1, compared against trueAnswer. For example, with
            // trueAnswer 1, tapping "no" passes 1 to checkAnswer.
            answersButtons.visibility = View.VISIBLE
            yes.visibility = View.VISIBLE
            no.visibility = View.VISIBLE
            yes.setOnClickListener {
                itemPosition = 0

                ResultsHelper.saveQuestionAndAnswer(
                    row,
                    questionPoints,
                    itemPosition,
                    exam,
                    learning
                )
                ResultsHelper.checkAnswer(itemPosition, trueAnswer, questionPoints)

                setAccent(yes)
                setBlue(no)
                shaking()
            }
            no.setOnClickListener {
                itemPosition = 1

                ResultsHelper.saveQuestionAndAnswer(
                    row,
                    questionPoints,
                    itemPosition,
                    exam,
                    learning
                )
                ResultsHelper.checkAnswer(itemPosition, trueAnswer, questionPoints)

                setAccent(no)
                setBlue(yes)
                shaking()
            }
            // Clears the list handler for the same reason the button handlers are cleared in the
            // list branch.
            listView.setOnItemClickListener(null)
            listView.visibility = View.GONE

        }
        // Runs last because resizeQuestionText reads listView visibility, which the branch above
        // has just set.
        resizeQuestionText()
    }

    private fun shaking() {
        EventBus.getDefault().post(Shaking(true))
    }
    
    /**
     * Review mode that attaches no new handlers. It sets up the views for the question type,
     * writes the correct answer into proper (which is left hidden here) and then marks the answer
     * stored earlier for this row.
     */
    fun answerWithInfo(row: Array<String>, proper: TextView) {
        proper.visibility = View.GONE
        val answerList: Array<String> = answersList(row)
        val trueAnswer: Int = CheckingAnswersHelper.getTrueAnswer(row)
        if (answerList.size == 3) {
            listView.visibility = View.VISIBLE
            listView.setAdapter(
                CheckingAnswersAdapter(
                    mActivity.get()!!.applicationContext,
                    answerList
                )
            )
            answersButtons.visibility = View.GONE

        } else {
            setBlue(yes)
            setBlue(no)
            listView.visibility = View.GONE
            answersButtons.visibility = View.VISIBLE
            yes.visibility = View.VISIBLE
            no.visibility = View.VISIBLE

        }
        // For list questions this makes answersButtons visible again with both buttons INVISIBLE,
        // overriding the GONE set above.
        showProperAnswer(answerList, proper, trueAnswer)
        // Matches stored results by row[0]. For a list question the adapter is rebuilt with the
        // saved index and the button highlighting is skipped. A saved index other than 0 or 1
        // leaves the buttons as reset above. If several entries match, the last one wins.
        for (result: ResultElement in ChoosedValues.questionsAndAnswers) {
            if (result.row[0] == row[0]) {
                if (answerList.size == 3) {
                    listView.adapter =
                        CheckingAnswersAdapter(
                            mActivity.get()!!.applicationContext,
                            answerList,
                            result.answer
                        )
                    continue
                }
                when (result.answer) {
                    0 -> {
                        setAccent(yes)
                        setBlue(no)
                    }
                    1 -> {
                        setAccent(no)
                        setBlue(yes)
                    }
                }
            }
        }
        resizeQuestionText()
        shaking()
    }

    private fun setBlue(button: Button) {
        button.setBackgroundResource(R.drawable.button_bg)
    }

    private fun setAccent(button: Button) {
        button.setBackgroundResource(R.color.colorAccent2)
    }

    /**
     * Columns by language are pl 2–4, uk 28–30, de 10–12 and otherwise 6–8, so a "uk" row needs at
     * least 31 fields. An empty first answer marks a yes/no question and yields a two-element
     * array of localized yes/no. Callers use that size to choose the layout.
     */
    fun answersList(row: Array<String>): Array<String> {
        val answerList = arrayOf("", "", "")
        if (language.contentEquals("pl")) {
            answerList[0] = row[2]
            answerList[1] = row[3]
            answerList[2] = row[4]
        } else if (language.contentEquals("uk")) {
            answerList[0] = row[28]
            answerList[1] = row[29]
            answerList[2] = row[30]
        } else if (language.contentEquals("de")) {
            answerList[0] = row[10]
            answerList[1] = row[11]
            answerList[2] = row[12]
        } else {
            answerList[0] = row[6]
            answerList[1] = row[7]
            answerList[2] = row[8]
        }

        if (answerList[0] == "") {
            return arrayOf(
                mActivity.get()!!.getString(R.string.yes),
                mActivity.get()!!.getString(R.string.no)
            )
        }
        return answerList
    }

    /**
     * For list questions, trueAnswer 0, 1 or 2 maps to proper_a, proper_b or proper_c, and any
     * other value leaves the text unchanged. For yes/no, 0 means "yes" and every other value means
     * "no". The INVISIBLE buttons keep the container's space.
     */
    fun showProperAnswer(answerList: Array<String>, proper: TextView, trueAnswer: Int) {
        if (answerList.size == 3) {
            answersButtons.visibility = View.VISIBLE
            yes.visibility = View.INVISIBLE
            no.visibility = View.INVISIBLE
            when (trueAnswer) {
                0 -> proper.text = mActivity.get()?.resources?.getString(R.string.proper_a)
                1 -> proper.text = mActivity.get()?.resources?.getString(R.string.proper_b)
                2 -> proper.text = mActivity.get()?.resources?.getString(R.string.proper_c)
            }
        } else {
            if (trueAnswer == 0) {
                proper.text = mActivity.get()?.resources?.getString(R.string.proper_yes)
            } else {
                proper.text = mActivity.get()?.resources?.getString(R.string.proper_no)
            }
        }
    }

    /**
     * Finishing after the start removes this screen from the back stack, so Back does not return
     * to it.
     */
    fun backToMain() {
        val mainActivity = Intent(
            mActivity.get()!!.applicationContext,
            ChoosingCategoryActivity::class.java
        )
        mActivity.get()!!.startActivity(mainActivity)
        mActivity.get()!!.finish()
    }

    /**
     * Centres a square progress bar sized _160sdp. It is added to the layout only when it has no
     * parent, so repeated calls do not add it twice.
     */
    fun showProgressBar(progressBar: ProgressBar, color: Int) {
        val width =
            mActivity.get()!!.applicationContext.resources.getDimension(R.dimen._160sdp).toInt()
        val height =
            mActivity.get()!!.applicationContext.resources.getDimension(R.dimen._160sdp).toInt()
        val rl = RelativeLayout.LayoutParams(width, height)
        rl.addRule(RelativeLayout.CENTER_IN_PARENT)
        progressBar.layoutParams = rl
        if (progressBar.parent == null) {
            layout.get()?.addView(progressBar)
        }
        progressBar.indeterminateDrawable
            .setColorFilter(
                ImageUtils.color(mActivity.get()!!, color),
                PorterDuff.Mode.SRC_ATOP
            )
        progressBar.visibility = View.VISIBLE
    }

    private fun setProgressTintList(progressBar: ProgressBar, color: Int) {
        progressBar.progressTintList = ColorStateList.valueOf(color)
    }

    /**
     * Red grows with progress while green falls to half, and blue stays 0. For example, progress
     * 10 of 20 gives value 127.5, so rgb(127, 255 − 63, 0) = (127, 192, 0). Full progress gives
     * (255, 128, 0). The toFloat keeps the ratio from truncating to 0.
     */
    fun progressBarColors(progress: Int, progressMax: Int, progressBar: ProgressBar) {
        val redMax = 255
        val greenMax = 255
        val value = progress.toFloat() / progressMax * redMax
        val color = Color.rgb(
            value.toInt(),
            greenMax - value.toInt() / 2,
            0
        )

        progressBar.progressDrawable
            .setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Question text columns are pl 1, uk 27, de 9 and otherwise 5. bringToFront keeps the text
     * above sibling views that overlap it.
     */
    fun displayQuestion(row: Array<String>) {
        question.visibility = View.VISIBLE
        question.bringToFront()

        if (language.contentEquals("pl")) {
            question.text = row[1]
        } else if (language.contentEquals("uk")) {
            question.text = row[27]
        } else if (language.contentEquals("de")) {
            question.text = row[9]
        } else {
            question.text = row[5]
        }
    }

    /**
     * List mode uses the smaller _10sdp size and strips newlines so the question fits above three
     * answers. The stripped text is written back, so a later switch to _12sdp does not restore the
     * line breaks.
     */
    fun resizeQuestionText() {
        if (listView.visibility == View.VISIBLE) {
            question.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mActivity.get()!!.applicationContext.resources.getDimension(R.dimen._10sdp)
            )
            val string = question.text.toString()
            question.text = string.replace("\n", "")
        } else {
            question.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mActivity.get()!!.applicationContext.resources.getDimension(R.dimen._12sdp)
            )
        }
    }

    /**
     * Paints the correct answer magenta. It uses the yes/no button when that button is visible and
     * otherwise the list child at that index, which relies on the list having laid out its rows.
     * Index 2 always goes to the list.
     */
    fun showProperAnswer(answer: Int) {
        when (answer) {
            0 -> {
                if (yes.visibility == View.VISIBLE) {
                    yes.setBackgroundColor(Color.MAGENTA)
                } else {
                    listView.getChildAt(0).setBackgroundColor(Color.MAGENTA)
                }
            }
            1 -> {
                if (no.visibility == View.VISIBLE) {
                    no.setBackgroundColor(Color.MAGENTA)
                } else {
                    listView.getChildAt(1).setBackgroundColor(Color.MAGENTA)
                }
            }
            2 -> {
                listView.getChildAt(2).setBackgroundColor(Color.MAGENTA)
            }
        }
    }

    /**
     * Clears the field, then hides the keyboard. With no focused view, currentFocus!! throws, and
     * that exception, like any other here, is only logged.
     */
    fun editTextRefresh(editText: EditText?) {
        editText?.text?.clear()
        try {
            val imm =
                mActivity.get()!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mActivity.get()!!.currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
            if (e.message != null) {
                Log.e("Gboard", e.message!!)
            }
        }
    }

    /**
     * Column choice by locale is pl/uk law 19 and explanation 26; de law 23, explanation 25 and
     * Polish fallback 26; otherwise law 22 and explanation 24. Explanations under 14 characters
     * and law texts under 5 are treated as missing. Only the explanation call passes row and
     * category, so only it can get the B prefix.
     */
    fun showLawAndExplanation(
        activity: Activity,
        law: Button,
        explanation: Button,
        row: Array<out String?>?,
        category: String
    ){

        var lawText: String? = null
        var explText: String? = null
        var polishExplanation: String? = null

        when (LanguageHelper.checkLocale()) {
            "pl", "uk" -> {
                lawText = row!![19]
                explText = row[26]
            }
            "de" -> {
                lawText = row!![23]
                explText = row[25]
                polishExplanation = row[26]
            }
            else -> {
                lawText = row!![22]
                explText = row[24]
            }
        }
        showInfo(activity, explText!!, 14, explanation, R.string.explanation, row, category, polishExplanation)
        showInfo(activity, lawText!!, 5, law, R.string.law)
    }

    /**
     * Adds a prefix only when the viewed category is not B, row[15] is "SPECJALISTYCZNY" and the
     * comma list in row[17] contains B, matched without trimming spaces. For example, category "c"
     * with row[17] "B,C" gives explanation_from_B + "C" + expl_from_B + text. An empty text is
     * returned unchanged.
     */
    private fun infoAboutB(activity: Activity, explText: String, row: Array<out String?>, category: String): String {
        if (!category.equals("B", ignoreCase = true)) {
            if (row[15] == "SPECJALISTYCZNY") {
                val categories = row[17]!!.split(",")
                for (rowCategory in categories) {
                    if (rowCategory.equals("B", ignoreCase = true)) {
                        if (explText.isNotEmpty()) {
                            return "${activity.resources.getString(R.string.explanation_from_B)}${category.uppercase()}${activity.resources.getString(R.string.expl_from_B)}${explText}"
                        }
                    }
                }
            }
        }
        return explText
    }

    /**
     * A cell shorter than lengthLimit shows as pending and unclickable, unless polishCell is long
     * enough. In that case the Polish text is offered instead. The alert text is computed once
     * here, not at click time.
     */
    private fun showInfo(
        activity: Activity,
        cell: String,
        lengthLimit: Int,
        button: Button,
        stringId: Int,
        row: Array<out String?>? = null,
        category: String? = null,
        polishCell: String? = null
    ) {
        if (cell.length < lengthLimit) {
            button.setBackgroundResource(R.color.transparentColorAccent)
            button.text = activity.getString(R.string.pending)
            button.setOnClickListener(null)
            if (polishCell != null && polishCell.length >= lengthLimit) {
                button.setBackgroundResource(R.drawable.orange_bg)
                button.text = activity.getString(R.string.pending_and_polish)
                val text = infoAboutB(activity, polishCell, row!!, category!!)
                button.setOnClickListener {
                    FirebaseHelper.showAlert(
                        activity,
                        text
                    )
                }
            }
        } else {
            button.text = activity.getString(stringId)
            button.setBackgroundResource(R.drawable.orange_bg)

            // row is null only for the law call, so category!! is reached only when the caller
            // supplied a category.
            val text = if (row != null) {
                infoAboutB(activity, cell, row, category!!)
            } else {
                cell
            }

            button.setOnClickListener {
                FirebaseHelper.showAlert(
                    activity,
                    text
                )
            }
        }
    }

    companion object {
        /**
         * True when either the sheet is ready or x138Saved is set in ChoosedValues.
         */
        fun canGo(): Boolean {
            return ChoosedValues.sheetReady || ChoosedValues.x138Saved
        }
    }
}
