/*
 * Base for the app's screens: on every start it calls Helper.backToChoosing while ChoosedValues is
 * not yet initialized, then registers a new NetworkReceiver through FirebaseHelper, which onStop
 * unregisters.
 */
package prawo.jazdy.testy

import androidx.appcompat.app.AppCompatActivity
import prawo.jazdy.testy.firebase.FirebaseHelper
import prawo.jazdy.testy.helpers.Helper
import prawo.jazdy.testy.receivers.NetworkReceiver

abstract class BaseActivity : AppCompatActivity() {

    private lateinit var receiver: NetworkReceiver

    override fun onStart(){
        super.onStart()

        if(!ChoosedValues.initialized) {
            Helper.backToChoosing(applicationContext)
        }

        // A fresh receiver is made on each start, so onStop always unregisters the instance
        // registered by the matching onStart.
        receiver = NetworkReceiver()
        FirebaseHelper.registerReceiver(receiver, applicationContext)
    }

    override fun onStop(){
        FirebaseHelper.unregisterReceiver(receiver, applicationContext)
        super.onStop()
    }
}
