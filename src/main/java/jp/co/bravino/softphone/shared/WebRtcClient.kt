/*
 * Controls one WebRTC media session: which camera to use, the local and remote audio and video
 * tracks with their enabled flags, and starting, stopping, declining and remote video quality.
 */
package jp.co.bravino.softphone.shared

import io.reactivex.Observable
import kotlin.Unit
import org.webrtc.AudioTrack
import org.webrtc.VideoTrack

interface WebRtcClient {
    var useBackCamera: Boolean
    var localVideoTrack: VideoTrack?
    var remoteVideoTrack: VideoTrack?
    var localAudioTrack: AudioTrack?
    var remoteAudioTrack: AudioTrack?
    var localAudioEnabled: Boolean
    var localVideoEnabled: Boolean
    var remoteAudioEnabled: Boolean
    var remoteVideoEnabled: Boolean
    fun start()
    fun stop(message: String?, stopByUser: Boolean)
    fun decline(): Observable<Unit>?
    fun setRemoteVideoQuality(quality: Int)
}
