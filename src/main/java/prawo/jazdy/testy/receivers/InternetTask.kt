package prawo.jazdy.testy.receivers

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import prawo.jazdy.testy.helpers.AppExecutors

/**
 * Reads the platform's connection state off the main thread and reports it on the main thread.
 */
class InternetTask(private val context: Context, private val delegate: AsyncResponse) {

    interface AsyncResponse {
        fun processFinish(output: Boolean)
    }

    fun execute() {
        // The executor is single-threaded, so this check waits behind queued disk work.
        AppExecutors.getInstance().diskIO().execute {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network counts as not connected.
            val connected = connectivityManager.activeNetworkInfo?.isConnected == true
            // The result is delivered on the main thread, so the delegate may touch views.
            Handler(Looper.getMainLooper()).post { delegate.processFinish(connected) }
        }
    }
}
