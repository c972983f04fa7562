/*
 * Runs one exam for the category passed in the intent. onCreate polls on the main looper until the
 * question sheet is stored. drawExam then picks the questions by points, keeps them in
 * ChoosedValues.questions and clears the earlier answers. The next button moves questionNumber
 * forward through showQuestion, which sets the media, the points and the answer buttons for that
 * row. After the last question, finishExam adds up the points of the kept answers and opens
 * ExamFinishedActivity with them.
 */
package prawo.jazdy.testy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import java.util.Calendar
import java.util.Locale

import pl.zendavio.prawojazdy.firebase.LanguageHelper

import prawo.jazdy.testy.Results.ResultsHelper
import prawo.jazdy.testy.database.DatabaseHandler
import prawo.jazdy.testy.firebase.FirebaseHelper
import prawo.jazdy.testy.helpers.Helper
import prawo.jazdy.testy.helpers.TouchImageView
import prawo.jazdy.testy.player.Player
import prawo.jazdy.testy.questionsforcategory.CheckingAnswersHelper
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper
import prawo.jazdy.testy.questionsforcategory.UIHelper
import prawo.jazdy.testy.questionsforcategory.Validator

/**
 * The exam: 20 basic and 12 specialist questions of the category, 74 points in all, shown one at a
 * time and only forward; after the last one the result screen opens.
 */
class ExamActivity : BaseActivity() {

    private lateinit var category: String
    private lateinit var databaseHandler: DatabaseHandler
    private lateinit var uiHelper: UIHelper
    private lateinit var player: ExoPlayer

    /**
     * Index into ChoosedValues.questions of the question on screen; it only grows, from 0 to the
     * list size minus 1.
     */
    private var questionNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_exam)

        // The caller must pass the category extra; without it the !! throws and the screen does
        // not start.
        category = intent.getStringExtra("category")!!
        databaseHandler = DatabaseHandler.getInstance(applicationContext)

        uiHelper = UIHelper(this, findViewById(R.id.exam_layout))
        player = Player.createPlayer(this)

        // The time of the first exam is recorded only once, while it is still 0.
        if (ChoosedValues.firstExamMilis == 0L)
            ChoosedValues.firstExamMilis = Calendar.getInstance().timeInMillis

        // The exam description is shown on the first exam only.
        if (ChoosedValues.firstExam) {
            FirebaseHelper.showAlert(this, getString(R.string.exam_description), true)
            ChoosedValues.firstExam = false
            ChoosedValues().writePrefs(getSharedPreferences(resources.getString(R.string.prefs), Context.MODE_PRIVATE))
        }

        findQuestionsForCategory(category)
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back leaves the exam without scoring it: Helper.backToMode opens the mode screen in a
        // cleared task, so this screen is dropped.
        Helper.backToMode(applicationContext, category)
    }

    // Polls every 100 ms until the question data is ready
    private fun findQuestionsForCategory(category: String) {
        // A screen that is gone stops polling.
        if (isDestroyed) return
        // Waits while neither flag is set, checking again 100 ms after each check; once the sheet
        // is marked ready or saved, drawExam runs.
        if (!ChoosedValues.x138Saved && !ChoosedValues.sheetReady) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                findQuestionsForCategory(category)
                handler.removeCallbacksAndMessages(null)
            }, 100)
        } else drawExam(category)
    }

    private fun drawExam(category: String) {
        val basicList = QuestionsHelper.findQuestionsForCategory(category, "PODSTAWOWY", databaseHandler, LanguageHelper.checkLocale(), applicationContext)
        val specialList = QuestionsHelper.findQuestionsForCategory(category, "SPECJALISTYCZNY", databaseHandler, LanguageHelper.checkLocale(), applicationContext)

        // Basic first, then specialist: the review numbers the first 20 as basic.
        val questions = ArrayList<Array<String>>()
        // 10 + 6 + 4 basic questions give 20 questions and 30 + 12 + 4 = 46 points; 6 + 4 + 2
        // specialist questions give 12 and 18 + 8 + 2 = 28 points.
        questions.addAll(draw(basicList, 10, 6, 4))
        questions.addAll(draw(specialList, 6, 4, 2))
        ChoosedValues.questions = questions
        // Otherwise answers from an earlier exam would be added to this one's score in finishExam.
        ChoosedValues.questionsAndAnswers.clear()

        questionNumber = 0
        listeners()
        showQuestion()
    }

    /**
     * Random questions with 3, 2 and 1 points (column 16), as many of each as given, in mixed order.
     */
    @Suppress("UNCHECKED_CAST")
    private fun draw(list: ArrayList<Array<String?>>, three: Int, two: Int, one: Int): List<Array<String>> {
        // A points value with fewer rows than asked gives only what it has, so the exam can come
        // out shorter than 32 questions.
        val drawn = list.filter { it[16] == "3" }.shuffled().take(three) +
                list.filter { it[16] == "2" }.shuffled().take(two) +
                list.filter { it[16] == "1" }.shuffled().take(one)
        return drawn.shuffled() as List<Array<String>>
    }

    private fun listeners() {
        findViewById<Button>(R.id.next_question).setOnClickListener {
            // A second tap within 500 ms is dropped, so a double tap cannot skip a question.
            if (Validator.fastClicking()) return@setOnClickListener

            // Only forward; the last question leads to the result.
            if (questionNumber < ChoosedValues.questions.size - 1) {
                questionNumber++
                showQuestion()
            } else finishExam()
        }

        // A film starts when the user asks for it.
        findViewById<Button>(R.id.start).setOnClickListener {
            it.visibility = View.GONE
            FirebaseHelper.startVideo(findViewById<View>(R.id.video).findViewById(R.id.video), player)
        }
    }

    private fun showQuestion() {
        val row = ChoosedValues.questions[questionNumber]
        // Column 16 holds the points; draw kept only rows whose value is 3, 2 or 1, so this parse
        // gets a number.
        val points = row[16].toInt()

        // Shown again by getImageOrVideo when the question has a film.
        val start = findViewById<Button>(R.id.start)
        start.visibility = View.GONE
        val photo = findViewById<View>(R.id.photo).findViewById<TouchImageView>(R.id.photo)
        val video = findViewById<View>(R.id.video).findViewById<PlayerView>(R.id.video)
        FirebaseHelper.getImageOrVideo(row, photo, video, uiHelper, player, start)

        findViewById<View>(R.id.top_info).findViewById<TextView>(R.id.question_points2).text = points.toString()
        findViewById<View>(R.id.top_info).findViewById<TextView>(R.id.actual_category2).text = category.uppercase(Locale.getDefault())
        findViewById<View>(R.id.answer_buttons).findViewById<TextView>(R.id.proper).visibility = View.GONE

        uiHelper.displayQuestion(row)
        uiHelper.answer(row, points, exam = true)
    }

    private fun finishExam() {
        // Points of the rightly answered questions.
        var points = 0
        for (e in ChoosedValues.questionsAndAnswers)
            // Each question has at most one entry, since ResultsHelper replaces by column 0. A
            // right answer to a 3-point question adds 3 and a wrong one adds 0; a question with no
            // entry adds nothing.
            points += ResultsHelper.checkAnswer(e.answer, CheckingAnswersHelper.getTrueAnswer(e.row), e.points)

        val intent = Intent(this, ExamFinishedActivity::class.java)
        intent.putExtra("category", category)
        intent.putExtra("points", points)
        startActivity(intent)
        // Finishing removes the exam from the back stack, so back from the result screen does not
        // return to it.
        finish()
    }
}
