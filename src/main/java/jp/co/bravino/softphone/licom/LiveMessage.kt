/*
 * Carries live-session signaling parameters: server URIs, a token, and optional room, user,
 * initial bitrate and app data.
 */
package jp.co.bravino.softphone.licom

import jp.co.bravino.softphone.shared.SignalingMessageParameter

class LiveMessage {
    data class Parameter(
        val uriList: List<String>,
        val token: String,
        val roomId: String?,
        val userId: String?,
        val initialBitrate: Double?,
        val appData: String?
    ) : SignalingMessageParameter
}
