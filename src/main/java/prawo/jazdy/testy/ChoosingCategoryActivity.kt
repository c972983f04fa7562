/*
 * Start screen where the user picks a licence category, and from which the question sheet download
 * is started. onCreate runs an InternetTask whose result sets the static ChoosedValues.internet
 * flag and, on the first success in the process, calls getSheet. Every category handler checks
 * that flag before opening ModeActivity with a category code. getSheet is re-run for each
 * MessageEvent received while the screen is started. The language spinner and an onStart check
 * both set the per-app locale, and ChoosedValues.langSet keeps the automatic check from overriding
 * a choice.
 */
package prawo.jazdy.testy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.zendavio.prawojazdy.firebase.LanguageHelper
import prawo.jazdy.testy.bus.MessageEvent
import prawo.jazdy.testy.database.DatabaseHandler
import prawo.jazdy.testy.firebase.FirebaseHelper
import prawo.jazdy.testy.receivers.InternetTask

class ChoosingCategoryActivity : BaseActivity() {

    private lateinit var databaseHandler: DatabaseHandler

    internal lateinit var intent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choosing_category)

        // getSheet compares this handler's row count with DatabaseHandler.rows.
        databaseHandler = DatabaseHandler.getInstance(applicationContext)

        // The check runs asynchronously, so the flags below are set later from processFinish, not
        // before onCreate returns.
        InternetTask(applicationContext, object : InternetTask.AsyncResponse {
            override fun processFinish(output: Boolean) {
                if (!output){
                    FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
                    ChoosedValues.internet = false
                } else {
                    ChoosedValues.internet = true

                    // fetchingStarted is static, so only the first successful check in the process
                    // calls getSheet; a recreated instance of this screen does not fetch again
                    // from here.
                    if (!ChoosedValues.fetchingStarted) {
                        ChoosedValues.fetchingStarted = true
                        getSheet()
                    }
                }
            }
        }).execute()

        // Set in onCreate, so the BaseActivity.onStart that runs next for this screen already sees
        // it true and does not send the user back to choosing.
        ChoosedValues.initialized = true

        spinner()
    }

    override fun onStart(){
        super.onStart()

        // Runs only while no language has been set yet: if the device language, e.g. "pl", differs
        // from the app's locale tags, e.g. "en", the app locale becomes "pl" and langSet keeps
        // this from happening again in the process.
        val currentLang = Locale.getDefault().language
        if (!ChoosedValues.langSet && currentLang != LanguageHelper.checkLocale()){
            ChoosedValues.langSet = true

            val appLocale: LocaleListCompat = LocaleListCompat.forLanguageTags(currentLang)
            AppCompatDelegate.setApplicationLocales(appLocale)
        }

        // Registered in onStart and unregistered in onStop, so MessageEvents only trigger getSheet
        // while this screen is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop(){
       super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * readCsvSaved loads saved state from the private prefs, then the static x138Saved flag is
     * read: if it is true and the table already holds DatabaseHandler.rows rows, nothing is
     * fetched; if it is false, or the row count differs, FirebaseHelper.fetchSheetFromFirebase is
     * given this activity and the root layout.
     */
    fun getSheet(){
        var choosedValues = ChoosedValues()
        val prefs = getSharedPreferences(
                resources.getString(R.string.prefs),
                Context.MODE_PRIVATE
        )

        choosedValues.readCsvSaved(prefs)
        if (ChoosedValues.x138Saved) {
            if (DatabaseHandler.getRows(databaseHandler) == DatabaseHandler.rows){
                return
            }
        }

        val relativeLayout = findViewById<RelativeLayout>(R.id.rl)
        FirebaseHelper.fetchSheetFromFirebase(this, relativeLayout)
    }

    /**
     * Delivered on the main thread because getSheet reads views; each event repeats the
     * saved-state check, so it downloads again only while that check fails.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        getSheet()
    }

    /**
     * Every category handler follows this pattern: while the last connectivity check reported no
     * internet, it shows the same alert as the failed check and stays here; otherwise it opens
     * ModeActivity with its category code, here "a".
     */
    fun a(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "a")
        startActivity(intent)
    }

    fun b(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "b")
        startActivity(intent)
    }

    fun c(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "c")
        startActivity(intent)
    }

    fun d(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "d")
        startActivity(intent)
    }

    fun t(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "t")
        startActivity(intent)
    }

    fun am(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "am")
        startActivity(intent)
    }


    /*********** SUBCATEGORIES */
    fun a1(view: View) {
        // Subcategory codes use the same "category" extra and internet check as the main
        // categories.
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "a1")
        startActivity(intent)
    }

    fun a2(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "a2")
        startActivity(intent)
    }

    fun b1(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "b1")
        startActivity(intent)
    }

    fun c1(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "c1")
        startActivity(intent)
    }

    fun d1(view: View) {
        if (!ChoosedValues.internet){
            FirebaseHelper.showAlert(this@ChoosingCategoryActivity, getString(R.string.internet_access_needed))
            return
        }

        intent = Intent(this, ModeActivity::class.java)
        intent.putExtra("category", "d1")
        startActivity(intent)
    }

    /**
     * Fills the language spinner with a prompt followed by four language codes; choosing a code
     * that differs from the current app locale tags lowercases it, e.g. "DE" to "de", and applies
     * it as the per-app locale.
     */
    fun spinner(){

        val selectLang = getString(R.string.choose_language)
        // The prompt is first, so it is the item the spinner selects at start, and onItemSelected
        // ignores it.
        val languages = arrayOf(selectLang, "EN", "DE", "PL", "UK")

        //get the spinner from the xml.
        val dropdown: Spinner = findViewById(R.id.spinner)
        //create an adapter to describe how the items are displayed, adapters are used in several places in android.
        //There are multiple variations of this, but this is the basic variant.
        val adapter = ArrayAdapter(this, R.layout.spinner_item, languages)
        //set the spinners adapter to the previously created one.
        dropdown.adapter = adapter

        dropdown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                val selectedFromSpinner = findViewById<Spinner>(R.id.spinner).selectedItem.toString()
                if (selectedFromSpinner != selectLang) {
                    val language = selectedFromSpinner.lowercase(Locale.ROOT)
                    // Skipping a code equal to the current tags avoids re-applying the same
                    // locale; langSet is set so the onStart check won't later switch the app to
                    // the device language.
                    if (language != LanguageHelper.checkLocale()) {
                        ChoosedValues.langSet = true

                        val appLocale: LocaleListCompat = LocaleListCompat.forLanguageTags(language)
                        AppCompatDelegate.setApplicationLocales(appLocale)
                    }
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }
    }

    /**
     * Shows the word_questions string in an alert from FirebaseHelper.
     */
    fun lexInfo(view: View){
        FirebaseHelper.showAlert(this, getString(R.string.word_questions))
    }
}
