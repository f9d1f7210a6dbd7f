/*
 * Declares a query that, given a room identifier, yields the parameters for starting a live
 * session, packaged as a WebRtcService.Dto with chat settings added. The Dto also supplies the
 * notification director and activity intent that WebRtcService.Dto requires. The notification's
 * pending intent wraps that same activity intent, so both lead to LiveStreamingActivity.
 */
package jp.garvafen.vivommoba.useCase

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import io.reactivex.Single

import jp.co.bravino.softphone.licom.LiveMessage
import jp.co.bravino.softphone.shared.PeerConnectionUtil
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.LiveState
import jp.garvafen.vivommoba.shared.MyNotificationDirector
import jp.garvafen.vivommoba.shared.NotificationType
import jp.garvafen.vivommoba.shared.TalkingNotificationBuilder
import jp.garvafen.vivommoba.view.activity.LiveStreamingActivity

interface LiveStartQueryService {
    data class Dto (
        override val messageParameter: LiveMessage.Parameter,
        override val peerConnectionParameter: PeerConnectionUtil.Parameter,
        override val communicationId: String,
        val liveStatus: LiveState,
        val chatSocketUrl: String,
        val chatLocalId: String,
        val chatChannelNameList: List<String>,
        val chatMaxSoundPerSec: Int,
        val chatMaxStampPerSec: Int) : WebRtcService.Dto {

        /**
         * Fixed at true, so the type check below always picks NotificationType.caller.
         */
        override val isCaller = true
        override val defaultSpeakerIsOn: Boolean = true
        override fun getNotificationDirector(context: Context, onIncoming: Boolean): MyNotificationDirector {
            // Uses request code 0 and FLAG_IMMUTABLE, so whoever fires the pending intent cannot
            // alter the wrapped intent.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, this.activityIntent(context), PendingIntent.FLAG_IMMUTABLE
            )
            val message = context.getString(R.string.notification_message_on_live)
            val type = if (isCaller) {
                NotificationType.caller
            } else {
                NotificationType.callee
            }
            return TalkingNotificationBuilder.getInstance(
                context, message, pendingIntent,type
            )
        }
        override fun activityIntent(context: Context) =
            LiveStreamingActivity.createIntent(context)

        /**
         * These are declared in the body, not as constructor parameters, so every instance has a
         * null SSL value and an empty protocol. Neither takes part in equals, hashCode or copy.
         */
        val chatSocketSsl: String? = null
        val chatSocketProtocol: String = ""
    }

    fun get(progRoomId: String): Single<Dto>
}
