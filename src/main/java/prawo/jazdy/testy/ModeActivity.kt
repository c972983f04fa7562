/*
 * Offers the exam and learning paths for the category passed in by the launching intent. On
 * creation it clears the ChoosedValues isAvailable and goLearning flags, runs a subscription check
 * and reads the saved preferences. Exam and learning both need the internet flag and finish this
 * screen when they navigate. A GoLearning event received between onStart and onStop shows the
 * rating prompt.
 */
package prawo.jazdy.testy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import prawo.jazdy.testy.Rating.RateHelper
import prawo.jazdy.testy.billing.BillingHelper
import prawo.jazdy.testy.bus.GoLearning
import prawo.jazdy.testy.firebase.FirebaseHelper
import prawo.jazdy.testy.questionsforcategory.AlertHelper

class ModeActivity : BaseActivity() {

    var category: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mode)

        // Throws if the "category" extra is missing.
        this.category = intent.getStringExtra("category")!!
        ChoosedValues.isAvailable = false
        ChoosedValues.goLearning = false

        BillingHelper.checkSubs(applicationContext)

        val cv = ChoosedValues()
        // The preferences file name comes from a string resource.
        cv.readPrefs(getSharedPreferences(resources.getString(R.string.prefs), Context.MODE_PRIVATE))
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

        val intent = Intent(this, ChoosingCategoryActivity::class.java)
        // Clearing the task makes the category screen the only activity left, so this screen is
        // removed without calling finish.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        startActivity(intent)
    }

    fun exam(view: View) {

        // Without internet only an alert is shown, and the user stays on this screen.
        if (!ChoosedValues.internet) {
            val message = getString(R.string.internet_access_needed)
            FirebaseHelper.showAlert(this, message)
        } else {

            val intent = Intent(this, ExamActivity::class.java)
            intent.putExtra("category", category)
            startActivity(intent)
            finish()
        }
    }

    fun learning(view: View) {
        if (!ChoosedValues.internet) {
            val message = getString(R.string.internet_access_needed)
            FirebaseHelper.showAlert(this, message)
        } else toLearning()
    }

    private fun toLearning() {
        val intent = Intent(this, LearningMenuActivity::class.java)
        intent.putExtra("category", category)
        startActivity(intent)
        finish()
    }

    fun changeCategory(view: View) {
        val intent = Intent(this, ChoosingCategoryActivity::class.java)
        // With CLEAR_TOP, an existing category screen in the stack is reused and the activities
        // above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GoLearning) {
        val container = findViewById<View>(R.id.rate_prompt)
        // The instruction text view is passed along with the prompt container.
        RateHelper.rateDialog(container, this, findViewById<TextView>(R.id.exam_instruction))
    }

    fun examInstruction(view: View) {
        val message = getString(R.string.exam_description)
        FirebaseHelper.showAlert(this, message)
    }
}
