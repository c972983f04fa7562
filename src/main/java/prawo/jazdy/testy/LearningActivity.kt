/*
 * Runs a question-learning screen that steps through the shared question lists in QuestionsHelper
 * and shows each question's media, text, points and answers, with a button that reveals the
 * correct answer. onCreate shows a spinner and polls every 100 ms until QuestionsHelper.finalList
 * has entries, then wires the listeners and shows the current question. The position is kept in
 * questionNumber, read from and written back to QuestionsHelper.questionNumbers, and the prefs are
 * saved through ChoosedValues on pause. In difficult mode the remember button removes questions
 * from ChoosedValues.difficultQuestions instead of adding them. Shaking events arrive over
 * EventBus, registered only between onStart and onStop, and animate buttons as hints during the
 * first learning session.
 */
package prawo.jazdy.testy

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import prawo.jazdy.testy.animation.AnimationHelper
import prawo.jazdy.testy.bus.Shaking
import prawo.jazdy.testy.database.DatabaseHandler
import prawo.jazdy.testy.firebase.FirebaseHelper
import prawo.jazdy.testy.helpers.Helper
import prawo.jazdy.testy.helpers.TouchImageView
import prawo.jazdy.testy.player.Player
import prawo.jazdy.testy.questionsforcategory.AlertHelper
import prawo.jazdy.testy.questionsforcategory.CheckingAnswersHelper
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper
import prawo.jazdy.testy.questionsforcategory.UIHelper
import prawo.jazdy.testy.questionsforcategory.Validator

/**
 * All question data comes from QuestionsHelper's shared state; this class only holds the index of
 * the shown question and the row it maps to.
 */
class LearningActivity : BaseActivity() {

    private lateinit var category: String
    private lateinit var databaseHandler: DatabaseHandler
    private lateinit var uiHelper: UIHelper
    /**
     * Created in onCreate and released in onDestroy; handed to FirebaseHelper each time a
     * question's image or video is loaded.
     */
    private lateinit var player: ExoPlayer

    /**
     * Set on the first press of next; together with checked it ends the hint shaking in
     * onShakingEvent once the user has done both.
     */
    private var nexted = false
    /**
     * Zero-based index into finalList; typing 3 into edit_number sets it to 2.
     */
    private var questionNumber = 0

    /**
     * The shown question row, null until the first showAnswersList call, so every button handler
     * returns early before then. Field 0 is parsed as the question id, field 15 holds the section
     * label and field 16 the points.
     */
    private var row: Array<String>? = null
    private var checked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_learning)

        // The !! throws if the starting intent carries no "category" extra.
        category = intent.getStringExtra("category")!!
        databaseHandler = DatabaseHandler.getInstance(applicationContext)

        uiHelper = UIHelper(this, findViewById(R.id.learning_layout))
        player = Player.createPlayer(this)

        val progressBar = ProgressBar(uiHelper.mActivity.get(), null, android.R.attr.progressBarStyleLarge)
        uiHelper.showProgressBar(progressBar, R.color.colorAccent3)

        findQuestionsForCategory(category, progressBar)

        // Recorded only while it is still zero, so later visits keep the first timestamp.
        if (ChoosedValues.firstExamMilis == 0L)
            ChoosedValues.firstExamMilis = Calendar.getInstance().timeInMillis

        if (QuestionsHelper.difficult)
            // In difficult mode the remember handler removes questions, so the label is switched
            // to match.
            findViewById<Button>(R.id.remember).text = getString(R.string.remove)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()

        // Stores the index in the current slot so findQuestionsForCategory can restore it later.
        // Clearing firstLearning stops the hint shaking in later sessions.
        QuestionsHelper.questionNumbers[QuestionsHelper.questionNumbersPosition] = questionNumber
        ChoosedValues.category = category
        ChoosedValues.firstLearning = false
        ChoosedValues().writePrefs(getSharedPreferences(resources.getString(R.string.prefs), Context.MODE_PRIVATE))
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        Helper.backToMode(applicationContext, category, (QuestionsHelper.basicList.size == 0))
    }

    /**
     * Each empty-list pass posts one retry 100 ms later on a fresh main-thread Handler and clears
     * that handler's queue once the retry runs, so only one retry is pending at a time.
     */
    private fun findQuestionsForCategory(category: String, progressBar: ProgressBar) {
        // A screen that is gone stops polling.
        if (isDestroyed) return
        if (QuestionsHelper.finalList.size == 0) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                findQuestionsForCategory(category, progressBar)
                handler.removeCallbacksAndMessages(null)
            }, 100)
        } else {
            questionNumber = QuestionsHelper.questionNumbers[QuestionsHelper.questionNumbersPosition]

            // A saved position is applied only when finalList holds both the basic and special
            // lists in full, and it is reset to 0 so it is copied into slot 0 once only.
            if (ChoosedValues.questionNumber != 0 && QuestionsHelper.finalList.size == (QuestionsHelper.basicListSize + QuestionsHelper.specialList.size)) {
                QuestionsHelper.questionNumbers[0] = ChoosedValues.questionNumber
                ChoosedValues.questionNumber = 0
            }

            // Listeners are attached only here because blueVisibilities reads finalList[0] and
            // finalList's last row, which would fail on an empty list.
            listeners()
            progressBar.visibility = View.GONE
            showAnswersList(QuestionsHelper.finalList)
        }
    }

    private fun listeners() {
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.previous_question).setOnClickListener {
            if (Validator.fastClicking() || QuestionsHelper.finalList.size == 0) return@setOnClickListener

            val checkAnswer = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer)
            val nextQuestion = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question)
            AnimationHelper.clearAnims(checkAnswer, nextQuestion)

            // The index stops at 0 rather than wrapping, so pressing previous on the first
            // question redraws it.
            if (questionNumber > 0) {
                questionNumber--
            }
            showAnswersList(QuestionsHelper.finalList)
        }

        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question).setOnClickListener {
            if (Validator.fastClicking() || QuestionsHelper.finalList.size == 0) return@setOnClickListener

            val checkAnswer = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer)
            val nextQuestion = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question)
            AnimationHelper.clearAnims(checkAnswer, nextQuestion)

            // Set even when the index cannot move, so pressing next on the last question still
            // counts toward ending the hints.
            nexted = true
            if (questionNumber < QuestionsHelper.finalList.size - 1) {
                questionNumber++
            }
            showAnswersList(QuestionsHelper.finalList)
        }

        blueVisibilities()

        //edit number
        findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_number)
            .setOnEditorActionListener { v, action, _ ->
                AnimationHelper.clearAnims(findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer),
                    findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question))
                // Acts only on the Done key. properLength rejects more than five characters before
                // toInt runs. A value outside 1..finalList.size clears the field: with 32
                // questions, 40 is cleared and 5 shows index 4.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    if (v.text.toString() != "") {
                        if (!properLength(v.text)) {return@setOnEditorActionListener false}

                        if (v.text.toString().toInt() >= 1 && v.text.toString().toInt() <= QuestionsHelper.finalList.size) {
                            questionNumber = v.text.toString().toInt() - 1

                            showAnswersList(QuestionsHelper.finalList)
                            uiHelper.editTextRefresh(findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_number))
                            return@setOnEditorActionListener true
                        } else
                            findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_number).text?.clear()
                    }
                }
                return@setOnEditorActionListener false
            }

        //edit special number
        findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_special_number)
            .setOnEditorActionListener { v, action, _ ->
                AnimationHelper.clearAnims(findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer),
                    findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question))
                if (action == EditorInfo.IME_ACTION_DONE) {
                    if (v.text.toString() != "") {
                        if (!properLength(v.text)) {return@setOnEditorActionListener false}

                        // Special numbers count from 1 within specialList. When finalList holds
                        // both lists, basic rows come first, so basicListSize is added: with 20
                        // basic and 12 special questions, entering 3 gives index 2 + 20 = 22.
                        if (v.text.toString().toInt() >= 1 && v.text.toString().toInt() <= QuestionsHelper.specialList.size) {
                            questionNumber = v.text.toString().toInt() - 1
                            if (QuestionsHelper.finalList.size == QuestionsHelper.basicListSize + QuestionsHelper.specialList.size)
                                questionNumber += QuestionsHelper.basicListSize

                            showAnswersList(QuestionsHelper.finalList)
                            uiHelper.editTextRefresh(findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_special_number))
                            return@setOnEditorActionListener true
                        } else
                            findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_special_number).text?.clear()
                    }
                }
                return@setOnEditorActionListener false
            }

        //check answer button
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer).setOnClickListener {

            // This handler has no fastClicking guard; showing the answer again only redraws it.
            if (row == null) return@setOnClickListener

           val checkedArray = uiHelper.answersList(row!!)

                uiHelper.showProperAnswer(checkedArray,
                    findViewById<View>(R.id.answer_buttons).findViewById(R.id.proper),
                    CheckingAnswersHelper.getTrueAnswer(row!!)
                )

                findViewById<View>(R.id.answer_buttons).findViewById<TextView>(R.id.proper).visibility = View.VISIBLE
                AnimationHelper.clearAnims(findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer),
                    findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question))

                checked = true
                // Calls the event handler directly with checkAnswer false, so during first
                // learning the next button shakes instead of the check button.
                onShakingEvent(Shaking(false))
            }

        //repeat video
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.repeat_video).setOnClickListener {

            if (row == null) return@setOnClickListener
            if (Validator.fastClicking()) return@setOnClickListener

            AnimationHelper.clearAnims(findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer),
                findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question))

            val photoImageView: TouchImageView = findViewById<View>(R.id.photo).findViewById(R.id.photo)
            val videoView: PlayerView = findViewById<View>(R.id.video).findViewById(R.id.video)
            // Reloads the same row's media through FirebaseHelper, replaying a video from the
            // start of the load path.
            FirebaseHelper.getImageOrVideo(row!!, photoImageView, videoView, uiHelper, player)
        }

        //remember button
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.remember).setOnClickListener {

            if (row == null) return@setOnClickListener
            if (Validator.fastClicking()) return@setOnClickListener

            // The row's first field is used as the id stored in difficultQuestions.
            val numberInt = row!![0].toInt()
            var add = true

            for (i: Int? in ChoosedValues.difficultQuestions) {
                if (i == numberInt) {
                    if (QuestionsHelper.difficult) {
                        // Returns right after the removal, so the loop never goes on over the
                        // changed collection. removedColor then turns the counter red.
                        ChoosedValues.difficultQuestions.remove(i)
                        removedColor()
                        AlertHelper.showDontShowAlert(this, getString(R.string.tough_removed), false)
                        return@setOnClickListener

                    } else add = false
                }
            }

            // Adds only when the id was not found and not in difficult mode; in difficult mode an
            // id that is not in the list leaves it unchanged. The list is kept sorted ascending
            // after each add.
            if (add && !QuestionsHelper.difficult) {
                ChoosedValues.difficultQuestions.add(numberInt)
                if ( ChoosedValues.difficultQuestions.size > 1) ChoosedValues.difficultQuestions.sortBy { it }
                AlertHelper.showDontShowAlert(this, getString(R.string.tough_added), true)
            }
        }
    }

    /**
     * Outside difficult mode it reads only the first and last rows: a first row not labelled basic
     * dims the basic number entry, and a last row not labelled special dims the special one. This
     * relies on basic rows coming before special rows. Difficult mode hides the special controls
     * and question_number2 but leaves edit_number visible.
     */
    private fun blueVisibilities() {

        if (!QuestionsHelper.difficult) {
            if (QuestionsHelper.finalList[0][15] != "PODSTAWOWY") {
                findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_number).visibility = View.INVISIBLE
                findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.question_number2).alpha = 0.35f
                findViewById<View>(R.id.middle_buttons).findViewById<View>(R.id.question_number3).alpha = 0.35f
            }
            if (QuestionsHelper.finalList[QuestionsHelper.finalList.size - 1][15] != "SPECJALISTYCZNY") {
                findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_special_number).visibility = View.INVISIBLE
                findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.special_question_number2).alpha = 0.35f
                findViewById<View>(R.id.middle_buttons).findViewById<View>(R.id.special_question_number3).alpha = 0.35f
            }
        } else  {
            findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.question_number2).visibility = View.INVISIBLE
            findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_special_number).visibility = View.INVISIBLE
            findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.special_question_number2).visibility = View.INVISIBLE
            findViewById<View>(R.id.middle_buttons).findViewById<View>(R.id.special_question_number3).visibility = View.INVISIBLE
        }
    }

    /**
     * Returns false for more than five characters and clears both number fields; "123456" is
     * rejected and "12345" passes. Null counts as valid.
     */
    private fun properLength(text: CharSequence?): Boolean {
        return if (text != null && text.length > 5) {
            findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_number).text?.clear()
            findViewById<View>(R.id.middle_buttons).findViewById<EditText>(R.id.edit_special_number).text?.clear()
            false
        } else { true }
    }

    fun showAnswersList(list: ArrayList<Array<String>>) {

        if (list.size == 0) return
        // Wraps an index that is past the end back to the first question, for example after the
        // list has shrunk.
        if (questionNumber >= list.size) questionNumber = 0

        row = list[questionNumber]

        val photoImageView: TouchImageView = findViewById<View>(R.id.photo).findViewById(R.id.photo)
        val videoView: PlayerView = findViewById<View>(R.id.video).findViewById(R.id.video)
        FirebaseHelper.getImageOrVideo(row!!, photoImageView, videoView, uiHelper, player)

        //points
        val punkty: Int = row!![16].toInt()
        findViewById<View>(R.id.top_info).findViewById<TextView>(R.id.question_points2).text = punkty.toString()
        findViewById<View>(R.id.top_info).findViewById<TextView>(R.id.actual_category2).text = category.uppercase(Locale.getDefault())
        // Hides the revealed answer left over from the previous question.
        findViewById<View>(R.id.answer_buttons).findViewById<TextView>(R.id.proper).visibility = View.GONE

        // special is true when finalList is shorter than both lists together, which means a
        // reduced list. basic is true unless the first row is labelled special.
        val special = QuestionsHelper.finalList.size < QuestionsHelper.basicListSize + QuestionsHelper.specialList.size
        val basic = QuestionsHelper.finalList[0][15] != "SPECJALISTYCZNY"

        // Picks the counter. With 20 basic and 12 special questions in a full list, index 5 shows
        // 6 of 20 in the basic counter, and index 22 shows 22+1-20 = 3 of 12 in the special
        // counter. A reduced list that starts with basic rows always uses the basic counter with
        // finalList.size as the total.
        if ((basic && (special || questionNumber <= (QuestionsHelper.basicListSize - 1))) || QuestionsHelper.difficult) {
            findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.question_number3).text =
                "${questionNumber + 1}${getString(R.string.from)}${if (special) QuestionsHelper.finalList.size else QuestionsHelper.basicListSize}"
            findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.special_question_number3).text = ""

            uiHelper.buttonsVisibility(true)
        } else {
            findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.special_question_number3).text =
                "${if (basic) questionNumber + 1 - QuestionsHelper.basicListSize else questionNumber + 1}${getString(R.string.from)}${QuestionsHelper.specialList.size}"
            findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.question_number3).text = ""

            uiHelper.buttonsVisibility(false)
        }

        uiHelper.displayQuestion(row!!)
        uiHelper.answer(row!!, punkty,false, true)

        val lawButton: Button = findViewById<View>(R.id.middle_buttons).findViewById(R.id.law)
        val explanationButton: Button = findViewById<View>(R.id.middle_buttons).findViewById(R.id.explanation)
        uiHelper.showLawAndExplanation(this, lawButton, explanationButton, row, category)

        // Refreshes the counter background for the new row in difficult mode.
        removedColor()
    }

    /**
     * Only in difficult mode: the counter turns red when the shown row's id is no longer in
     * difficultQuestions and blue when it is still there. Nothing changes while row is null.
     */
    private fun removedColor() {
        if (QuestionsHelper.difficult) {
            var removed = true

            if (row != null) {
                for (i: Int? in ChoosedValues.difficultQuestions) {
                    val numberInt = row!![0].toInt()

                    if (i == numberInt)
                        removed = false
                    }
                if (removed)
                    findViewById<View>(R.id.middle_buttons).findViewById<View>(R.id.question_number3).setBackgroundResource(R.drawable.light_red_bg)
                else
                    findViewById<View>(R.id.middle_buttons).findViewById<View>(R.id.question_number3).setBackgroundResource(R.drawable.light_blue_bg)
            }
        }
    }

    /**
     * Delivered on the main thread and only while registered. It acts only during the first
     * learning session, until the user has pressed both next and check. It shakes the check button
     * when the event asks for it and the answer is still hidden, and shakes the next button
     * otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShakingEvent(event: Shaking) {
        if (ChoosedValues.firstLearning && !(nexted && checked)) {
            val shakingAnim = AnimationUtils.loadAnimation(this, R.anim.shaking)

            if (event.checkAnswer && findViewById<View>(R.id.answer_buttons).findViewById<TextView>(R.id.proper).visibility != View.VISIBLE)
                findViewById<Button>(R.id.check_answer).startAnimation(shakingAnim)
            else
                findViewById<Button>(R.id.next_question).startAnimation(shakingAnim)
        }
    }
}
