/*
 * Defines how a call to be started is looked up and described: an outgoing call by ccid, an
 * incoming call with no argument, and a Dmy outgoing call by number. Each lookup returns an RxJava
 * Single, so it emits one Dto or an error. The three Dto classes carry signaling and
 * peer-connection parameters plus a communication id. Each builds the Intent for its own talk
 * screen and a talking notification. That notification's tap target comes from activityIntent, so
 * it always opens the same screen that the Dto launches.
 */
package jp.garvafen.vivommoba.useCase

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import io.reactivex.Single

import jp.co.bravino.softphone.apprtc.SipMessage
import jp.co.bravino.softphone.apprtc.VideoMessage
import jp.co.bravino.softphone.shared.PeerConnectionUtil
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.domain.entity.CharaViewEntity
import jp.garvafen.vivommoba.service.WebRtcService.Dto
import jp.garvafen.vivommoba.shared.MyNotificationDirector
import jp.garvafen.vivommoba.shared.NotificationType
import jp.garvafen.vivommoba.shared.TalkingNotificationBuilder
import jp.garvafen.vivommoba.view.activity.AudioTalkActivity
import jp.garvafen.vivommoba.view.activity.DmyAudioTalkActivity
import jp.garvafen.vivommoba.view.activity.VideoTalkActivity

interface TalkStartQueryService {
    fun getByCaller(ccid: String): Single<Dto>
    fun getByCallee(): Single<Dto>
    fun getByDmyCaller(callNumber: String): Single<Dto>

    /**
     * Describes an audio call on SIP parameters. The speaker starts off and the call opens
     * AudioTalkActivity. No member here reads exten or point; they are only carried as data.
     */
    data class SipDto(
            override val messageParameter: SipMessage.Parameter,
            override val peerConnectionParameter: PeerConnectionUtil.Parameter,
            override val communicationId: String,
            val chara: CharaViewEntity,
            val exten: String,
            val point: Int,
            override val isCaller: Boolean = false
    ): Dto {
        override val defaultSpeakerIsOn: Boolean = false
        override fun getNotificationDirector(context: Context, onIncoming: Boolean): MyNotificationDirector {
            // With request code 0 and an equal Intent, an existing matching PendingIntent is
            // returned rather than a new one. FLAG_IMMUTABLE stops the receiver from filling in
            // the Intent.
            val pendingIntent = PendingIntent.getActivity(context, 0, activityIntent(context), PendingIntent.FLAG_IMMUTABLE)
            // The onIncoming flag picks the wording: true gives the incoming text, false the
            // in-talk text.
            val message = context.getString(if (onIncoming) R.string.notification_message_on_incoming else R.string.notification_message_on_talk)
            // isCaller defaults to false, so a Dto built without it is labelled callee.
            val type = if(isCaller) NotificationType.caller else NotificationType.callee
            return TalkingNotificationBuilder.getInstance(context, message, pendingIntent, type)
        }
        override fun activityIntent(context: Context): Intent {
            return AudioTalkActivity.createIntent(context);
        }
    }
    /**
     * Uses the same notification logic as SipDto but has no exten or point, and it opens
     * DmyAudioTalkActivity.
     */
    data class DmyDto(
        override val messageParameter: SipMessage.Parameter,
        override val peerConnectionParameter: PeerConnectionUtil.Parameter,
        override val communicationId: String,
        val chara: CharaViewEntity,
        override val isCaller: Boolean = false
    ): Dto {
        override val defaultSpeakerIsOn: Boolean = false

        override fun getNotificationDirector(context: Context, onIncoming: Boolean): MyNotificationDirector {
            val pendingIntent = PendingIntent.getActivity(context, 0, activityIntent(context), PendingIntent.FLAG_IMMUTABLE)
            val message = context.getString(if(onIncoming) R.string.notification_message_on_incoming else R.string.notification_message_on_talk)
            val type = if(isCaller) NotificationType.caller else NotificationType.callee
            return TalkingNotificationBuilder.getInstance(context, message, pendingIntent, type)
        }

        override fun activityIntent(context: Context): Intent {
            return DmyAudioTalkActivity.createIntent(context)
        }
    }
    /**
     * Takes VideoMessage.Parameter instead of the SIP parameters. Both remote bandwidth lists may
     * be null.
     */
    data class VideoDto(
            override val messageParameter: VideoMessage.Parameter,
            override val peerConnectionParameter: PeerConnectionUtil.Parameter,
            override val communicationId: String,
            val chara: CharaViewEntity,
            val remote_bandwidths: ArrayList<Int>?,
            val remote_bandwidths_str: ArrayList<String>?,
            val point: Int,
            override val isCaller: Boolean = false
    ): Dto {
        /**
         * This is the only Dto whose speaker starts on; both audio Dtos start with it off.
         */
        override val defaultSpeakerIsOn: Boolean = true
        override fun getNotificationDirector(context: Context, onIncoming: Boolean): MyNotificationDirector {
            val pendingIntent = PendingIntent.getActivity(context, 0, activityIntent(context), PendingIntent.FLAG_IMMUTABLE)
            val message = context.getString(if (onIncoming) R.string.notification_message_on_incoming else R.string.notification_message_on_talk)
            val type =if(isCaller) NotificationType.caller else NotificationType.callee
            return TalkingNotificationBuilder.getInstance(context, message, pendingIntent, type)
        }
        /**
         * The notification built above reuses this Intent, so tapping it returns to
         * VideoTalkActivity.
         */
        override fun activityIntent(context: Context): Intent {
            return VideoTalkActivity.createIntent(context);
        }
    }
}
