package prawo.jazdy.testy.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import org.greenrobot.eventbus.EventBus
import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.bus.MessageEvent

/**
 * Keeps ChoosedValues.internet in step with the connection; when it is up, MessageEvent lets the
 * category screen fetch the sheet again.
 */
class NetworkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as offline.
        ChoosedValues.internet = connectivityManager.activeNetworkInfo?.isConnected == true
        // Only a connection posts the event, and every connected broadcast posts it again; a loss
        // only changes the flag.
        if (ChoosedValues.internet) EventBus.getDefault().post(MessageEvent())
    }
}
