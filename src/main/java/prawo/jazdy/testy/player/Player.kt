/*
 * Builds an ExoPlayer on the application context, set to start playback as soon as it is ready.
 */
package prawo.jazdy.testy.player

import android.app.Activity

import androidx.media3.exoplayer.ExoPlayer

object Player {
    fun createPlayer(activity: Activity): ExoPlayer {
        val player = ExoPlayer.Builder(activity.applicationContext).build()

        with(player) {
            playWhenReady = true
        }

        return player
    }
}
