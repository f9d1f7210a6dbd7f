/*
 * Contracts for Firebase push handling: the presenter receives messages and token refreshes, and
 * the navigator shows an incoming screen from a WebRtcService.Dto.
 */
package jp.garvafen.vivommoba.contract

import com.google.firebase.messaging.RemoteMessage
import jp.garvafen.vivommoba.service.WebRtcService

object NotificationContract {

    interface Presenter {

        fun onMessageReceived(remoteMessage: RemoteMessage)

        fun onNewToken(token: String)
    }

    interface Navigator {

        fun showIncoming(data: WebRtcService.Dto)

    }
}
