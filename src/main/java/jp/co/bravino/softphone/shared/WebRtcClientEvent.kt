/*
 * Callbacks through which a WebRtcClient reports session start, stop, added local and remote
 * streams, option messages and its EGL context.
 */
package jp.co.bravino.softphone.shared

import jp.co.bravino.softphone.apprtc.OptionMessage
import org.webrtc.EglBase
import org.webrtc.MediaStream

/**
 * Each callback receives its sending client.
 */
interface WebRtcClientEvent {
    fun onStart(sender: WebRtcClient)
    fun onStopWithAsync(sender: WebRtcClient)
    fun onAddRemoteStream(sender: WebRtcClient, stream: MediaStream)
    fun onAddLocalStream(sender: WebRtcClient, stream: MediaStream)
    fun onReceiveOptionMessage(sender: WebRtcClient, message: OptionMessage)
    /**
     * Hands over the EglBase context, which video renderers can share.
     */
    fun onInitEglBaseContext(sender: WebRtcClient, context: EglBase.Context)
}
