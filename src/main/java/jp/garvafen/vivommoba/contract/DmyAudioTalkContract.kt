/*
 * Declares a reduced audio call contract shaped like AudioTalkContract, with no points, keypad,
 * mic or caller details. The Presenter starts with a WebRtcService and handles accept, decline,
 * end and speaker taps. The View switches among the incoming, talk and end screens, and the
 * Navigator returns to its own top screen.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.service.WebRtcService

/**
 * Namespace for the nested interfaces only.
 */
class DmyAudioTalkContract {
    /**
     * ここに、このアプリのPresenterが公開するAPIを記述する
     */
    interface Presenter {
        /** Presenterを開始する */
        fun start(service: WebRtcService)
        /** Presenterを終了する */
        fun stop()
        /** IncomingFragmentが表示されたとき */
        fun onIncomingFragmentStart()
        /** TalkFragmentが表示されたとき */
        fun onTalkFragmentStart(): TalkDto
        /** 受話ボタンのタップ */
        fun tapAccept()
        /** 拒否ボタンのタップ */
        fun tapDecline()
        /** 通話終了ボタンのタップ */
        fun tapTalkEnd()
        /** スマホスピーカーボタンのタップ */
        fun tapSpeaker()

        /**
         * Holds only the speaker state, the single control this talk screen restores.
         */
        data class TalkDto(
            val speakerIsEnabled: Boolean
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
        /** 経過時間のセット */
        fun setElapsedSec(elapsedSec: Long)
        /** スマホスピーカーの状態をセットする */
        fun setSpeakerButton(speakerEnabled: Boolean)
    }

    /**
     * ここに、このアプリのNavigatorが公開するAPIを記述する
     */
    interface Navigator {
        /** マーケットを開く */
        fun showAppStore(storeUri: String)
        /** 端末の設定画面を開く */
        fun showDeviceSetting()
        /** TOPに戻る */
        fun backToDmyTop()
    }
}
