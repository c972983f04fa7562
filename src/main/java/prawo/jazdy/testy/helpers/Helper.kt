package prawo.jazdy.testy.helpers

import android.content.Context
import android.content.Intent
import prawo.jazdy.testy.ChoosingCategoryActivity
import prawo.jazdy.testy.ModeActivity

object Helper {

    // Callers pass the application context, hence NEW_TASK; CLEAR_TASK drops the screen left
    // behind, so back from the opened screen does not return to it.
    fun backToChoosing(context: Context) {
        val intent = Intent(context, ChoosingCategoryActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    fun backToMode(context: Context, category: String, basicEmpty: Boolean = false) {
        val intent = Intent(context, ModeActivity::class.java)
        // The mode screen reads its category from this extra.
        intent.putExtra("category", category)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }
}
