/*
 * Runs a two-step rating prompt inside a view supplied by the caller, which holds an
 * are_you_satisfied text and yes/no buttons. rateDialog checks elapsed time, the rated flag and
 * BillingHelper, then rateApp asks whether the user is satisfied. A "yes" leads to give5Stars and
 * a "no" leads to sendMail, and each stage rewires the same two buttons. Every final choice sets
 * ChoosedValues.rated and saves it as "rated" in the prefs file, so the check in rateDialog fails
 * from then on.
 */
package prawo.jazdy.testy.Rating

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import java.util.Calendar
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.R
import prawo.jazdy.testy.billing.BillingHelper
import prawo.jazdy.testy.firebase.EmailHelper

@SuppressLint("SetTextI18n")
object RateHelper {

    /**
     * Shows the prompt only when all of these hold: the first exam was more than 259200000 ms ago
     * (3 × 24 × 3600000, i.e. three days); the user has not rated; a first-exam time is recorded;
     * and BillingHelper allows it. The non-zero check matters because with firstExamMilis at 0 the
     * time test would pass, since now minus 0 is huge. When the prompt is shown, the optional
     * lex_info view is hidden.
     */
    fun rateDialog(rate_prompt: View, context: Context, lex_info: View? = null){
        // Check if it's over 3 days & not rated
        if (Calendar.getInstance().timeInMillis - ChoosedValues.firstExamMilis > 259200000 &&
            !ChoosedValues.rated && ChoosedValues.firstExamMilis != 0L &&
            BillingHelper.isAvailableToUseNow()
        ) {
            rateApp(rate_prompt, context)
            lex_info?.let{it.visibility = View.GONE}
        }
    }

    /**
     * First stage. Its "no" handler marks rated and saves it before moving to the mail stage, so
     * dismissing the mail offer afterwards still leaves the prompt switched off.
     */
    fun rateApp(rate_prompt: View, context: Context){
        rate_prompt.visibility = View.VISIBLE
        rate_prompt.findViewById<TextView>(R.id.are_you_satisfied).text = context.resources.getText(R.string.are_you_satisfied)
        rate_prompt.findViewById<Button>(R.id.yes).text = context.resources.getText(R.string.sure)
        rate_prompt.findViewById<Button>(R.id.no).text = context.resources.getText(R.string.rather_no)
        rate_prompt.findViewById<Button>(R.id.yes).setOnClickListener {
            freeListeners(rate_prompt.findViewById(R.id.yes),rate_prompt.findViewById(R.id.no))
            give5Stars(rate_prompt,context)
        }
        rate_prompt.findViewById<Button>(R.id.no).setOnClickListener{
            freeListeners(rate_prompt.findViewById(R.id.yes),rate_prompt.findViewById(R.id.no))
            ChoosedValues.rated = true
            context.getSharedPreferences(context.resources.getString(R.string.prefs), Context.MODE_PRIVATE).edit().putBoolean("rated", true).apply()
            sendMail(rate_prompt, context)
        }
    }

    /**
     * Called first in every click handler so that the next stage installs its listeners on buttons
     * with none attached.
     */
    private fun freeListeners(yes: Button, no:Button){
        yes.setOnClickListener(null)
        no.setOnClickListener(null)
    }

    /**
     * Second stage after a positive answer; it sets only the "yes" handler itself. Rated is saved
     * before the store is opened, so a failure there still counts as rated.
     */
    private fun give5Stars(rate_prompt: View, context: Context){
        rate_prompt.findViewById<TextView>(R.id.are_you_satisfied).text = context.resources.getText(R.string.give_5_stars)
        rate_prompt.findViewById<Button>(R.id.yes).text = context.resources.getText(R.string.yes)
        rate_prompt.findViewById<Button>(R.id.no).text = context.resources.getText(R.string.no_thanks)
        rate_prompt.findViewById<Button>(R.id.yes).setOnClickListener {
            ChoosedValues.rated = true
            context.getSharedPreferences(context.resources.getString(R.string.prefs), Context.MODE_PRIVATE).edit().putBoolean("rated", true).apply()
            freeListeners(rate_prompt.findViewById(R.id.yes),rate_prompt.findViewById(R.id.no))
            rate(context)
            rate_prompt.visibility = View.GONE
        }
        // freeListeners has already cleared the old "no" handler, so bye supplies the "no thanks"
        // exit for this stage.
        bye(rate_prompt, context)
    }

    /**
     * Second stage after a negative answer. The rated flag was already saved by rateApp's "no"
     * handler, so "yes" here only hands off to EmailHelper.sendCritics and hides the prompt.
     */
    private fun sendMail(rate_prompt: View, context: Context){
        rate_prompt.findViewById<TextView>(R.id.are_you_satisfied).text = context.resources.getText(R.string.mail_sending)
        rate_prompt.findViewById<Button>(R.id.yes).text = context.resources.getText(R.string.yes)
        rate_prompt.findViewById<Button>(R.id.no).text = context.resources.getText(R.string.no_thanks)
        rate_prompt.findViewById<Button>(R.id.yes).setOnClickListener {
            freeListeners(rate_prompt.findViewById(R.id.yes),rate_prompt.findViewById(R.id.no))
            EmailHelper.sendCritics(context)
            rate_prompt.visibility = View.GONE
        }
        bye(rate_prompt, context)
    }

    /**
     * Shared "no thanks" exit for both second stages: hides the prompt and saves rated = true.
     */
    private fun bye(rate_prompt: View, context: Context){
        rate_prompt.findViewById<Button>(R.id.no).setOnClickListener {
            freeListeners(rate_prompt.findViewById(R.id.yes),rate_prompt.findViewById(R.id.no))
            rate_prompt.visibility = View.GONE
            ChoosedValues.rated = true
            val settings = context.getSharedPreferences(context.resources.getString(R.string.prefs), Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putBoolean("rated", ChoosedValues.rated)
            editor.apply()
        }
    }

    private fun rate(context: Context) {
        try {
            val uri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
            toStore(context, uri)
        } catch (e: Exception) {
            val uri: Uri = Uri.parse("market://details?id=" + context.packageName)
            toStore(context, uri)
        }
    }

    private fun toStore(context: Context, uri: Uri){
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK lets startActivity work when the context is not an Activity, such as an
        // application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
