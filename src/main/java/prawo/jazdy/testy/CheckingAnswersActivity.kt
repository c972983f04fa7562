/*
 * Lets the user review the questions stored in ChoosedValues.questions one at a time, by index.
 * For the current index, showAnswersList loads the media, points, numbering, proper-answer text,
 * answer color overlays, question, law and explanation. The buttons move the index, reveal the
 * proper answer, replay the media, or add the question number to ChoosedValues.difficultQuestions.
 * Between onStart and onStop, EventBus events can jump to a question, show an alert or start a
 * shaking hint. Shaking hints run only while ChoosedValues.firstChecking is true, and onPause
 * clears that flag and writes the preferences.
 */
package prawo.jazdy.testy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.graphics.toColorInt
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import prawo.jazdy.testy.animation.AnimationHelper
import prawo.jazdy.testy.bus.AlertEvent
import prawo.jazdy.testy.bus.DisplayQuestion
import prawo.jazdy.testy.bus.Shaking
import prawo.jazdy.testy.firebase.FirebaseHelper
import prawo.jazdy.testy.helpers.Helper
import prawo.jazdy.testy.helpers.TouchImageView
import prawo.jazdy.testy.player.Player
import prawo.jazdy.testy.questionsforcategory.AlertHelper
import prawo.jazdy.testy.questionsforcategory.CheckingAnswersHelper
import prawo.jazdy.testy.questionsforcategory.UIHelper
import prawo.jazdy.testy.questionsforcategory.Validator

class CheckingAnswersActivity : BaseActivity() {
    private lateinit var uiHelper :UIHelper
    private lateinit var category: String
    /**
     * Set once the proper answer has been revealed; together with nexted it ends the first-visit
     * shaking hints.
     */
    private var checked = false
    private var nexted = false
    /**
     * Index into ChoosedValues.questions, starting at 0; it is the single position that every
     * navigation path updates before calling showAnswersList.
     */
    private var questionNumber = 0
    private lateinit var player: ExoPlayer
    /**
     * Current question row, assigned by showAnswersList; the remember handler reads column 0 and
     * showAnswersList reads column 16 as points.
     */
    private lateinit var row: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checking_answers)
        val layout = findViewById<RelativeLayout>(R.id.checking_layout)
        uiHelper = UIHelper(this,layout)
        category = intent.getStringExtra("category")!!
        player = Player.createPlayer(this)
        // uiHelper and player must exist before this call because showAnswersList uses both; with
        // an empty question list it finishes the activity right away.
        showAnswersList(questionNumber)
        listeners()
        observer()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // The hint is delayed 500 ms and passes checkAnswer = true, so check_answer shakes unless
        // the proper answer is already visible.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            onShakingEvent(Shaking(true))
            handler.removeCallbacksAndMessages(null)
        },500)
        //info for user on first checking
        if(ChoosedValues.firstChecking) {
            val string = resources.getString(R.string.checking_answers_info)
            // Shown on every start while firstChecking is still true, that is, until the first
            // onPause.
            FirebaseHelper.showAlert(this, string, true)
        }
    }

    private fun observer() {
        // This listener fires on every layout pass, so the answer colors are reapplied after each
        // relayout. It is attached once, in onCreate, so a restart adds no second listener.
        this.findViewById<GridLayout>(R.id.answers)
            .viewTreeObserver.addOnGlobalLayoutListener {
                // The grid is looked up again on each layout pass, so the listener holds no view
                // reference of its own.
                val layout = findViewById<GridLayout>(R.id.answers)
                CheckingAnswersHelper.setGridAnswersColors(layout, this)
            }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag here ends the info alert and shaking hints for later visits once the
        // preferences are written.
        ChoosedValues.firstChecking = false
        ChoosedValues().writePrefs(getSharedPreferences
                (resources.getString(R.string.prefs), Context.MODE_PRIVATE))
    }

    override fun onStop() {
        // Unregisters before super.onStop to pair with the registration in onStart, so events are
        // not delivered while stopped.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // The ExoPlayer created in onCreate is released here and nowhere else.
        player.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        Helper.backToMode(applicationContext, category)
    }

    //checking answers touches
    private fun listeners(){
        //previous question button
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.previous_question).setOnClickListener {
            // Validator.fastClicking drops rapid repeat taps; the check_answer handler has no such
            // guard.
            if(Validator.fastClicking()){return@setOnClickListener}
            val checkAnswer = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer)
            val nextQuestion = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question)
            AnimationHelper.clearAnims(checkAnswer, nextQuestion)
            // Clamped at 0, so pressing previous on the first question redisplays it.
            if(questionNumber > 0){questionNumber--}

            showAnswersList(questionNumber)
        }
        //next question
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question).setOnClickListener {
            if(Validator.fastClicking()){return@setOnClickListener}
            val checkAnswer = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer)
            val nextQuestion = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question)
            AnimationHelper.clearAnims(checkAnswer, nextQuestion)
            // The last valid index is size-1; on the last question the tap does nothing and nexted
            // is left unchanged.
            if(questionNumber < ChoosedValues.questions.size-1){
                questionNumber++
                nexted = true
                showAnswersList(questionNumber)
            }
        }
        //check answer
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer).setOnClickListener {
            val checkAnswer = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer)
            val nextQuestion = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question)
            AnimationHelper.clearAnims(checkAnswer, nextQuestion)

            // shows proper answer
            findViewById<View>(R.id.answer_buttons).findViewById<TextView>(R.id.proper).visibility = View.VISIBLE
            // After the answer is revealed, Shaking(false) sends onShakingEvent to its else
            // branch, which shakes next_question when a later question exists.
            checked = true
            //stop shaking
            onShakingEvent(Shaking(false))
        }
        //repeat video
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.repeat_video).setOnClickListener {
            if(Validator.fastClicking()){return@setOnClickListener}
            val checkAnswer = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.check_answer)
            val nextQuestion = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.next_question)
            AnimationHelper.clearAnims(checkAnswer, nextQuestion)

            val photo = findViewById<View>(R.id.photo).findViewById<TouchImageView>(R.id.photo)
            val video = findViewById<View>(R.id.video).findViewById<PlayerView>(R.id.video)
           // Reloads the media for the current row, which lets a video play again from the start.
           FirebaseHelper.getImageOrVideo(row, photo, video, uiHelper, player)
        }
        //remember
        findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.remember).setOnClickListener {
            if(Validator.fastClicking()){return@setOnClickListener}
            // toInt throws if column 0 is not a whole number.
            val number = row[0].toInt()
            var tough = false
            // Linear search, so a number already in the list is never added twice and no alert is
            // shown.
            for (i in ChoosedValues.difficultQuestions){
                if(i == number){
                    tough = true
                    break
                }
            }
            if (!tough) {
                ChoosedValues.difficultQuestions.add(number)
                // Keeps the list in ascending order after each insert.
                ChoosedValues.difficultQuestions.sortBy { it }
                val string = getString(R.string.tough_added)
                AlertHelper.showDontShowAlert(this, string, true)
            }

        }
    }
    //displays question and answers, shows icon with user answer, displays number of question/from all questions, displays good answer
    private fun showAnswersList(i: Int){
        // Out-of-range indexes also land in the else branch. For example, with 25 questions,
        // indexes 0 to 24 display and anything else leaves the activity.
        if(ChoosedValues.questions != null && ChoosedValues.questions.size > i) {
            val row = ChoosedValues.questions[i]
            this.row = row
            val photo = findViewById<View>(R.id.photo).findViewById<TouchImageView>(R.id.photo)
            val video = findViewById<View>(R.id.video).findViewById<PlayerView>(R.id.video)
            //display image or video
            FirebaseHelper.getImageOrVideo(row, photo, video, uiHelper, player)
            //display points
            val points = row[16].toInt()
            findViewById<View>(R.id.top_info).findViewById<TextView>(R.id.question_points2).text = points.toString()
            // display actual category
            findViewById<View>(R.id.top_info).findViewById<TextView>(R.id.actual_category2).text = category.uppercase(Locale.getDefault())
            //display question number
            if(questionNumber < 20) {
                val questionsListSize = when{
                    ChoosedValues.questions.size < 20 -> ChoosedValues.questions.size
                    else -> 20
                }
                findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.question_number3).text =
                    (questionNumber+1).toString() + getString(R.string.from) + questionsListSize
                findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.special_question_number3).text =
                    ""
                // Regular questions get one button layout and special questions the other, through
                // the boolean passed here.
                uiHelper.buttonsVisibility(true)
            }
            else{
                val questionsListSize = when{
                    ChoosedValues.questions.size <= 20 -> 0
                    else -> ChoosedValues.questions.size - 20
                }
                findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.special_question_number3).text =
                    (questionNumber-19).toString() + getString(R.string.from) + questionsListSize
                findViewById<View>(R.id.middle_buttons).findViewById<TextView>(R.id.question_number3).text =
                    ""
                uiHelper.buttonsVisibility(false)
            }
            //proper answer info
            val proper = findViewById<View>(R.id.answer_buttons).findViewById<TextView>(R.id.proper)
            uiHelper.answerWithInfo(row, proper)
            // cancels colors
            val layout = findViewById<GridLayout>(R.id.answers)
            // The previous question's overlays are removed first so they do not remain on this
            // one.
            CheckingAnswersHelper.removeColorFilters(layout)
            //checking question answer - colors
            // The tint color has alpha 0x77, so it is a translucent dark overlay applied according
            // to the question at this index.
            CheckingAnswersHelper.setColorFilter(layout, "#77000000".toColorInt(), this, questionNumber)
            // display question
           uiHelper.displayQuestion(row)
            //display law and explanation.
            val law = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.law)
            val explanation = findViewById<View>(R.id.middle_buttons).findViewById<Button>(R.id.explanation)
            // Passes category so the law and explanation buttons are set up for the chosen
            // category.
            uiHelper.showLawAndExplanation(this, law, explanation, row, category)
        }
        else{
            //gets back to category or mode activity.
            val intent = if(ChoosedValues.category == "") Intent(this, ChoosingCategoryActivity::class.java)
            else Intent(this, ModeActivity::class.java).putExtra("category", category)
            // CLEAR_TOP removes any activities above the target if it is already in the task, and
            // finish removes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlertEvent(event: AlertEvent){
        // Shows the base_update message together with the media name carried by the event.
        FirebaseHelper.showAlert(this, getString(R.string.base_update), event.mediaName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShakingEvent(event: Shaking){
        // Hints run only on the first checking visit.
        if(ChoosedValues.firstChecking) {
            // They stop once the user has both moved forward and revealed an answer, in either
            // order.
            if (nexted && checked) {return }
            val animation = AnimationUtils.loadAnimation(this, R.anim.shaking)
            // check_answer is shaken only while the proper answer is hidden; otherwise the hint
            // moves to next_question.
            if (event.checkAnswer
                && findViewById<View>(R.id.answer_buttons).findViewById<TextView>(R.id.proper).visibility != View.VISIBLE
            ) {
                // shook answer.
                findViewById<Button>(R.id.check_answer).startAnimation(animation)
            } else {
                // shook next_question button
                if(questionNumber < ChoosedValues.questions.size-1){
                    // Not shaken on the last question, since next does nothing there.
                    findViewById<Button>(R.id.next_question).startAnimation(animation)
                }
            }
        }
    }
    //if user clicks question from all questions
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDisplayQuestionEvent(event: DisplayQuestion) {
        // The index from the event is not range-checked here; showAnswersList leaves the activity
        // if it is out of range.
        questionNumber = event.i
        showAnswersList(questionNumber)
    }

    //toggles visibility of answers and middle buttons
    fun middleButtonsVisibility(view: View) {
        val grid = findViewById<GridLayout>(R.id.answers)
        val little_middle = findViewById<View>(R.id.little_middle)
        val visibilityChange = findViewById<Button>(R.id.visibilityChange)
        // This local LinearLayout shadows the questionNumber field within this method.
        val questionNumber = findViewById<LinearLayout>(R.id.question_number1)
        val specialQuestionNumber = findViewById<LinearLayout>(R.id.special_question_number1)

        // The toggling itself happens in CheckingAnswersHelper, which receives the views gathered
        // above.
        CheckingAnswersHelper.middleButtonsVisibility(grid, little_middle, visibilityChange,
            this, questionNumber, specialQuestionNumber)
    }
}
