/*
 * Defines the audio call screen contract as three interfaces. The Presenter receives a
 * WebRtcService at start, answers each fragment start callback with display data and handles taps.
 * The View extends BaseView's dialogs and screen lock, switches among the incoming, talk, end and
 * point purchase screens, and updates the call controls. The Navigator leaves the screen for the
 * store, the device settings or the top web site.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.DialKey
import jp.garvafen.vivommoba.shared.PointAddWebEvent

/**
 * Serves only as a namespace for the nested interfaces and declares no members of its own.
 */
class AudioTalkContract {
    /**
     * ここに、このアプリのPresenterが公開するAPIを記述する
     */
    interface Presenter {
        /** Presenterを開始する */
        fun start(service: WebRtcService)
        /** Presenterを終了する */
        fun stop()
        /** ポイント追加イベント */
        fun pointPurchaseEvent(event: PointAddWebEvent)
        /** IncomingFragmentが表示されたとき */
        fun onIncomingFragmentStart(): IncomingDto
        /** TalkFragmentが表示されたとき */
        fun onTalkFragmentStart(): TalkDto
        /** PointPurchaseFragmentが表示されたとき */
        fun onPointPurchaseFragmentStart(): String
        /** 受話ボタンのタップ */
        fun tapAccept()
        /** 拒否ボタンのタップ */
        fun tapDecline()
        /** 通話終了ボタンのタップ */
        fun tapTalkEnd()
        /** マイクボタンのタップ */
        fun tapMic()
        /** スマホスピーカーボタンのタップ */
        fun tapSpeaker()
        /** キーパッドのタップ */
        fun tapKeypad(dialKey: DialKey)
        /** ポイントボタンのタップ */
        fun tapPoint()

        /**
         * Returned by onIncomingFragmentStart with age, area and talk count already as display
         * strings; iconImageUrl is nullable, so the view must handle its absence.
         */
        data class IncomingDto(
            val age: String,
            val area: String,
            val memo: String,
            val talkCount: String,
            val handleName: String,
            val isFollow: Boolean,
            val iconImageUrl: String?
        )

        /**
         * Returned by onTalkFragmentStart so the talk screen can restore the call state, speaker,
         * mic mute and remaining point, with pointViewIsShow deciding whether the point view
         * appears.
         */
        data class TalkDto(
            val handleName: String,
            val iconImageUrl: String?,
            val stateIsCalling: Boolean,
            val speakerIsEnabled: Boolean,
            val micIsMute: Boolean,
            val point: Int,
            val pointViewIsShow: Boolean
        )
    }

    /**
     * ここに、このアプリのViewが公開するAPIを記述する
     */
    interface View: BaseView {
        /** 着信画面を表示する */
        fun showIncomingFragment()
        /** 通話画面を表示する */
        fun showTalkFragment()
        /** 通話終了画面を表示する */
        fun showEndTalkView()
        /** ポイント購入画面を表示する */
        fun showPointPurchase()
        /** ポイント購入画面を閉じる */
        fun closePointPurchase()
        /** 通話開始時の状態にする */
        fun onTalkStart(pointButtonEnabled: Boolean)
        /** 経過時間のセット */
        fun setElapsedSec(elapsedSec: Long)
        /** マイクの状態をセットする */
        fun setMicStateButton(isMute: Boolean)
        /** スマホスピーカーの状態をセットする */
        fun setSpeakerButton(speakerEnabled: Boolean)
        /** 残ポイントをセットする */
        fun setPoint(point: Int)
    }

    /**
     * ここに、このアプリのNavigatorが公開するAPIを記述する
     */
    interface Navigator {
        /** マーケットを開く */
        fun showAppStore(storeUri: String)
        /** 端末の設定画面を開く */
        fun showDeviceSetting()
        /** TOPに戻ってWebサイトを表示する */
        fun backToTopAndShowWebSite()
    }
}
