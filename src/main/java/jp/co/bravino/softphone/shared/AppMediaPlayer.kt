/*
 * Plays a ringtone, bundled resource or URL sound, optionally looped and with a repeating
 * vibration, and then stops it for good. play() and stop() only queue work on one single-thread
 * executor, so playInternal and stopInternal run one at a time in call order, and only that thread
 * touches player and vibrator. Each play releases the previous sound and vibration first.
 * stopInternal sets stopped and shuts the executor down, so an instance cannot play again after a
 * stop.
 */
package jp.co.bravino.softphone.shared

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator

import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

import jp.garvafen.vivommoba.MyApplication

import kotlin.math.ceil

import timber.log.Timber

class AppMediaPlayer {
    private val RINGTONE_URI: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    private val VIBRATION_PATTERN = longArrayOf(100, 1000, 1000, 1000)

    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var player: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private var stopped = false

    fun play(vibrates: Boolean = false,
             loopSound: Boolean = false,
             resId: Int? = null,
             soundUrlString: String? = null,
             volume: Double? = null) {
        // After stopInternal the executor is shut down and rejects the task, so the play is ignored.
        try {
            executor.execute { playInternal(vibrates, loopSound, resId, soundUrlString, volume) }
        } catch (e: RejectedExecutionException) {
        }
    }

    fun stop() {
        // ignore multiple on stop()
        if (stopped || executor.isShutdown || executor.isTerminated) {
            Timber.v(".")
            return
        }
        Timber.v(".")
        executor.execute { stopInternal() }
    }

    private fun playInternal(vibrates: Boolean,
                             loopSound: Boolean,
                             resId: Int?,
                             soundUrlString: String?,
                             volume: Double?) {
        Timber.v("<-------------playInternal")
        Timber.v("vibrates:$vibrates")
        Timber.v("loopSound:$loopSound")
        Timber.v("resId:$resId")
        Timber.v("soundUrlString:$soundUrlString")
        Timber.v("volume:$volume")

        // A play queued behind a pending stopInternal still runs after the shutdown, and this
        // check turns it into a no-op.
        if (stopped) {
            Timber.w("already stopped")
            Timber.v("------------->playInternal")
            return
        }

        val context = MyApplication.instance

        // change streamVolume
        if (volume != null) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            var streamVolume = toStreamVolume(maxVolume, volume)
            Timber.v("streamVolume=$streamVolume")
            // toStreamVolume returns 0 for out-of-range input, so the stream volume is left as it
            // was.
            if (1 <= streamVolume && streamVolume <= maxVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0)
            }
        }

        // cancel previous player
        player?.pause()
        player?.seekTo(0)
        player?.release()
        player = null

        vibrator?.cancel()
        vibrator = null

        // reset new player
        if (resId != null) {
            // MediaPlayer.create returns null when it cannot build the player, and the ?. calls
            // below then do nothing.
            player = MediaPlayer.create(context, resId)
        } else {
            if (soundUrlString != null) {
                player = MediaPlayer()
                try {
                    player?.setDataSource(soundUrlString)
                    player?.prepare()
                } catch (e: IOException) {
                    Timber.w(e, "error on MediaPlayer")
                }
            } else {
                // With neither a resource nor a URL given, the system's default ringtone is
                // played.
                player = MediaPlayer.create(context, RINGTONE_URI)
            }
        }
        player?.isLooping = loopSound
        player?.seekTo(0)
        player?.start()
        Timber.v("player.getAudioSessionId(): ${player?.audioSessionId}")

        if (vibrates) {
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Off (0) and on (-1, the default amplitude) in turn: wait 100 ms, then pulses of 1 s.
            val amplitudes = intArrayOf(0, -1, 0, -1)
            // Repeat index 0 loops the whole waveform from its start until cancel() is called.
            val effect = VibrationEffect.createWaveform(VIBRATION_PATTERN, amplitudes, 0)
            vibrator?.vibrate(effect)
        }
        Timber.v("------------->playInternal")
    }

    private fun stopInternal() {
        Timber.v("<-------------stopInternal")
        stopped = true

        player?.pause()
        player?.seekTo(0)
        player?.release()
        player = null

        vibrator?.cancel()
        vibrator = null

        // Tasks already queued still run after shutdown, but later play() calls are rejected and
        // stop() returns early.
        executor.shutdown()
        Timber.v("------------->stopInternal")
    }

    /**
     * Returns 0 for a volume at or below 0 or above 1, which the caller treats as leave unchanged;
     * 1.0 maps to max itself.
     */
    private fun toStreamVolume(max: Int, volume: Double): Int {
        if (volume <= 0.0) return 0
        if (volume > 1.0) return 0
        return ceil(max * volume).toInt()
    }
}
