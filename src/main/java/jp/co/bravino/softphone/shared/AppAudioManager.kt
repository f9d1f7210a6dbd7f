/*
 * Sets up the platform audio for a voice call on construction and puts it back in close().
 * Construction snapshots mode, speakerphone and mute, then takes transient focus, switches to
 * communication mode, routes to the selected device, clears mute and starts listening for headset
 * plug broadcasts. setAudioDevice switches the speakerphone and records the choice in
 * selectedAudioDevice, which the headset receiver reads after an unplug. close() unregisters the
 * receiver, writes the snapshot back and abandons focus.
 */
package jp.co.bravino.softphone.shared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager

import timber.log.Timber

class AppAudioManager(private val context: Context, defaultSpeakerOn: Boolean) {

    /**
     * Only SPEAKER_PHONE turns the speakerphone on; the other two values both turn it off and
     * leave earpiece versus headset to the system.
     */
    enum class AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private var wiredHeadsetReceiver: BroadcastReceiver? = null
    /**
     * These initializers are declared above the init block, so they run first and capture the
     * state from before the call setup changes it.
     */
    private var savedAudioMode = audioManager?.mode ?: AudioManager.MODE_INVALID
    private var savedIsSpeakerPhoneOn = audioManager?.isSpeakerphoneOn ?: false
    private var savedIsMicrophoneMute = audioManager?.isMicrophoneMute ?: false
    /**
     * Assigning this directly changes only the record, not the routing; setAudioDevice does both.
     */
    var selectedAudioDevice = if (defaultSpeakerOn) AudioDevice.SPEAKER_PHONE else AudioDevice.EARPIECE

    // AudioFocusRequest
    private var audioFocusRequest: AudioFocusRequest? = null

    init {
        Timber.d("init")

        // Request audio focus before making any device switch.
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .build()
        audioManager?.requestAudioFocus(request)
        // Kept so close() can abandon focus with the same request object that was passed to
        // requestAudioFocus.
        audioFocusRequest = request

        // Switch to communication mode; the previous state is restored in close().
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION

        // Route audio to the selected device and always disable microphone mute.
        setAudioDevice(selectedAudioDevice)
        setMicrophoneMute(false)

        // Registered after the initial routing is set. HEADSET_PLUG is a sticky broadcast, so an
        // already plugged headset can be reported right after registration and turn the speaker
        // off.
        registerForWiredHeadsetIntentBroadcast()
    }

    fun close() {
        Timber.d("close")

        // Unregistering before restoring keeps a late plug event from changing the speakerphone
        // after it has been put back.
        unregisterForWiredHeadsetIntentBroadcast()

        // Restore previously stored audio states.
        setSpeakerphoneOn(savedIsSpeakerPhoneOn)
        setMicrophoneMute(savedIsMicrophoneMute)
        audioManager?.mode = savedAudioMode

        // Abandon audio focus.
        val request = audioFocusRequest
        if (request != null) {
            audioManager?.abandonAudioFocusRequest(request)
        }
    }

    fun setAudioDevice(device: AudioDevice?) {
        Timber.d("setAudioDevice(device=$device)")
        // A null device only logs an error and leaves both the routing and selectedAudioDevice
        // unchanged.
        when (device) {
            AudioDevice.SPEAKER_PHONE -> {
                setSpeakerphoneOn(true)
                selectedAudioDevice = AudioDevice.SPEAKER_PHONE
            }
            AudioDevice.EARPIECE -> {
                setSpeakerphoneOn(false)
                selectedAudioDevice = AudioDevice.EARPIECE
            }
            AudioDevice.WIRED_HEADSET -> {
                setSpeakerphoneOn(false)
                selectedAudioDevice = AudioDevice.WIRED_HEADSET
            }
            else -> Timber.e("Invalid audio device selection")
        }
    }

    /** Registers receiver for the broadcasted intent when a wired headset is plugged in or unplugged. The received intent will have an extra encoding the state and name of the device. */
    private fun registerForWiredHeadsetIntentBroadcast() {
        val filter = IntentFilter("android.intent.action.HEADSET_PLUG")
        val receiver: BroadcastReceiver = object : BroadcastReceiver() {
            private val STATE_UNPLUGGED = 0
            private val STATE_PLUGGED = 1
            private val HAS_NO_MIC = 0

            override fun onReceive(context: Context, intent: Intent) {
                // A missing state extra counts as unplugged.
                val state = intent.getIntExtra("state", STATE_UNPLUGGED)
                val name = intent.getStringExtra("name")
                val microphone = intent.getIntExtra("microphone", HAS_NO_MIC)
                Timber.d("state=$state")
                Timber.d("name=$name")
                Timber.d("microphone=$microphone")
                Timber.d("selectedAudioDevice=$selectedAudioDevice")
                // Plugging never changes selectedAudioDevice. With SPEAKER_PHONE selected,
                // plugging turns the speaker off and unplugging turns it back on; with EARPIECE
                // selected, both leave it off.
                if (state == STATE_UNPLUGGED) {
                    setSpeakerphoneOn(selectedAudioDevice == AudioDevice.SPEAKER_PHONE)
                } else if (state == STATE_PLUGGED) {
                    setSpeakerphoneOn(false)
                } else {
                    Timber.w("Invalid state")
                }
            }
        }
        wiredHeadsetReceiver = receiver
        context.registerReceiver(receiver, filter)
    }

    private fun unregisterForWiredHeadsetIntentBroadcast() {
        try {
            // An IllegalStateException is logged and swallowed, so close() still goes on to
            // restore the audio state.
            context.unregisterReceiver(wiredHeadsetReceiver)
            wiredHeadsetReceiver = null
        } catch (e: IllegalStateException) {
            Timber.w(e, ".")
        }
    }

    fun isSpeakerphoneOn(): Boolean {
        return audioManager?.isSpeakerphoneOn ?: false
    }

    fun setSpeakerphoneOn(on: Boolean) {
        // Elvis binds tighter than ==, so this compares the current state (false with no manager)
        // to on and skips a write that changes nothing.
        if (audioManager?.isSpeakerphoneOn ?: false == on) return
        audioManager?.isSpeakerphoneOn = on
    }

    private fun setMicrophoneMute(on: Boolean) {
        if (audioManager?.isMicrophoneMute ?: false == on) return
        audioManager?.isMicrophoneMute = on
    }

    private fun hasEarpiece(): Boolean {
        // Treats a device that declares the telephony feature as having an earpiece.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    @Deprecated("")
    @Suppress("DEPRECATION")
    private fun hasWiredHeadset(): Boolean {
        if (audioManager != null) {
            // Scans input devices and stops at the first of the four listed types; with no manager
            // or no match, the result is false.
            audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)?.forEach {
                if (it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true
                }
            }
        }

        return false
    }
}
