/*
 * Chooses and creates a WebRtcClient from the concrete class of the start DTO. Live start data
 * gets a LicomClient, talk video data gets a video AppRtcClient, and both SIP and Dmy talk data
 * get a SIP AppRtcClient. A null DTO, or any other subclass, returns null. logId, the peer
 * connection and message parameters and the event callback are passed unchanged to whichever
 * factory is chosen.
 */
package jp.garvafen.vivommoba.shared

import jp.co.bravino.softphone.apprtc.AppRtcClient
import jp.co.bravino.softphone.licom.LicomClient
import jp.co.bravino.softphone.shared.WebRtcClient
import jp.co.bravino.softphone.shared.WebRtcClientEvent
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.useCase.LiveStartQueryService
import jp.garvafen.vivommoba.useCase.TalkStartQueryService

import timber.log.Timber

object WebRtcClientBuilder {
    fun build(
        logId: String,
        data: WebRtcService.Dto?,
        clientEvent: WebRtcClientEvent?
    ): WebRtcClient? {
        // Each is check smart-casts data, which gives access to its peerConnectionParameter and
        // messageParameter. The order matters only if one DTO class extends another.
        return if (data == null) {
            Timber.w("data is null")
            null
        } else if (data is LiveStartQueryService.Dto) {
            Timber.i("build LicomClient")
            LicomClient.getInstance(
                logId,
                data.peerConnectionParameter,
                data.messageParameter,
                clientEvent
            )
        } else if (data is TalkStartQueryService.VideoDto) {
            Timber.i("build VideoClient")
            AppRtcClient.getVideoInstance(
                logId,
                data.peerConnectionParameter,
                data.messageParameter,
                clientEvent
            )
        } else if (data is TalkStartQueryService.SipDto) {
            Timber.i("build SipClient")
            AppRtcClient.getSipInstance(
                logId,
                data.peerConnectionParameter,
                data.messageParameter,
                clientEvent
            )
        } else if (data is TalkStartQueryService.DmyDto) {
            Timber.i("build Dmy SipClient")
            // DmyDto uses the same SIP factory as SipDto; only the log line differs.
            AppRtcClient.getSipInstance(
                logId,
                data.peerConnectionParameter,
                data.messageParameter,
                clientEvent
            )
        } else {
            // Unmatched subclasses return null without a log line, unlike the null case above.
            null
        }
    }
}
