package prawo.jazdy.testy.firebase

import android.content.Context
import android.content.Intent
import android.net.Uri
import prawo.jazdy.testy.R

object EmailHelper {

    // Opens the user's mail app on a message to the app's address.
    fun sendEmail(context: Context, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // SENDTO with a bare mailto: offers only mail apps; the address travels in EXTRA_EMAIL.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // NEW_TASK lets this start from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // With no mail app installed, this throws ActivityNotFoundException.
        context.startActivity(intent)
    }

    // Feedback from the rating prompt.
    fun sendCritics(context: Context) {
        sendEmail(context, context.getString(R.string.critics), "")
    }
}
