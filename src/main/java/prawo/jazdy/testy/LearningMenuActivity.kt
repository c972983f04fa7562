/*
 * Builds the learning menu for one category once the question data is ready. A placeholder adapter
 * is shown first. The screen then polls the ChoosedValues flags every 100 ms on the main looper
 * until either is set. After that it loads the basic and special question lists into
 * QuestionsHelper's shared fields and replaces the placeholder with the real menu. A GoLearning
 * event received while the screen is started rebinds the list.
 */
package prawo.jazdy.testy

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ListView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.zendavio.prawojazdy.firebase.LanguageHelper

import prawo.jazdy.testy.bus.GoLearning
import prawo.jazdy.testy.database.DatabaseHandler
import prawo.jazdy.testy.helpers.Helper
import prawo.jazdy.testy.questionsforcategory.AlertHelper
import prawo.jazdy.testy.questionsforcategory.InitLearningMenuAdapter
import prawo.jazdy.testy.questionsforcategory.LearningMenuAdapter
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper

class LearningMenuActivity : BaseActivity() {

    private lateinit var databaseHandler: DatabaseHandler
    private lateinit var category: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_learning_menu)

        category = intent.getStringExtra("category")!!
        // The handler has to be set before polling starts, because getCategoryLists reads it.
        databaseHandler = DatabaseHandler.getInstance(applicationContext)

        // The placeholder is posted before polling begins, and the main looper runs posts in
        // order. So the real adapter posted later by getCategoryLists replaces it, even when the
        // data is ready at once.
        Handler(Looper.getMainLooper()).post { findViewById<ListView>(R.id.lists).adapter = InitLearningMenuAdapter(this) }

        findQuestionsForCategory(category)
    }

    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)
        AlertHelper.alertAfterLearning(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        Helper.backToMode(this, category)
    }

    // Polls every 100 ms until the question data is ready
    private fun findQuestionsForCategory(category: String) {
        // Keeps retrying until either flag is set; if neither ever becomes true, polling continues
        // for the life of the screen.
        if (isDestroyed) return
        // Either flag being true is enough to load the lists.
        if (!ChoosedValues.x138Saved && !ChoosedValues.sheetReady) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                findQuestionsForCategory(category)
                handler.removeCallbacksAndMessages(null)
            }, 100)
        } else getCategoryLists(category)
    }

    private fun getCategoryLists(category: String) {
        // The lists go into QuestionsHelper's static fields rather than locals, so other code
        // reading those fields sees this category's questions.
        QuestionsHelper.basicList = QuestionsHelper.findQuestionsForCategory(category, "PODSTAWOWY", databaseHandler, LanguageHelper.checkLocale(), applicationContext)
        QuestionsHelper.basicListSize = QuestionsHelper.basicList.size

        QuestionsHelper.specialList = QuestionsHelper.findQuestionsForCategory(category, "SPECJALISTYCZNY", databaseHandler, LanguageHelper.checkLocale(), applicationContext)

        // getLists builds the per-entry counts. Two slots are then overwritten with the raw sizes:
        // with 10 basic and 5 special questions, lists[0] becomes 15 and lists[7] becomes 5.
        val lists = QuestionsHelper.getLists(QuestionsHelper.basicList, QuestionsHelper.specialList)

        lists[0] = QuestionsHelper.basicList.size + QuestionsHelper.specialList.size
        lists[7] = QuestionsHelper.specialList.size

        // Learning menu adapter
        Handler(Looper.getMainLooper()).post { findViewById<ListView>(R.id.lists).adapter = LearningMenuAdapter(this, lists, category) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoLearningEvent(event: GoLearning) {
        // Assigning the current adapter back to the ListView makes it rebuild its rows from that
        // adapter's current data.
        findViewById<ListView>(R.id.lists).adapter = findViewById<ListView>(R.id.lists).adapter
    }
}
