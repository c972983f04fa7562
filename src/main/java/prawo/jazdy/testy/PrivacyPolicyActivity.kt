/*
 * Shows the privacy policy page in a WebView loaded from a fixed address. Back closes the screen.
 */
package prawo.jazdy.testy

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_policy)

        findViewById<WebView>(R.id.web_view).loadUrl("https://privacy.example/dpolicy.html")
    }

    override fun onBackPressed() {
        // Back finishes the activity rather than stepping back through the WebView's page history.
        finish()
    }
}
