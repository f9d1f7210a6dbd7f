/*
 * Declares the contract of the top screen that places calls. The Presenter starts with no data and
 * reports state for the top and setting fragments. It also handles the setting, privacy policy,
 * reset, send and call taps. The View switches between the two fragments. The Navigator opens the
 * talk screen with a WebRtcService.Dto, an external site or the device settings.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.BrowserScheme

class DmyTopContract {
    /**
     * ここに、このアプリのPresenterが公開するAPIを記述する
     */
    interface Presenter {
        /** Presenterを開始する */
        fun start(data: Unit?)
        /** 画面が再開されたとき */
        fun onResume()
        /** Presenterを終了する */
        fun stop()

        /** TopFragmentが表示されたとき */
        fun onTopFragmentStart(): TopDto
        /** SettingFragmentが表示されたとき */
        fun onSettingFragmentStart(): SettingDto

        /** 設定ボタンのタップ */
        fun tapSetting()
        /** プライバシーポリシーボタンのタップ */
        fun tapPrivacyPolicy()
        /** Settingからの閉じるボタンのタップ */
        fun tapSettingClose()
        /** Settingのリセットボタンのタップ */
        fun tapSettingReset()
        /** Settingの送信ボタンのタップ */
        fun tapSettingSend(id: String, pass: String)
        /** 発信ボタンのタップ */
        fun tapCall(callNumber: String)

        /**
         * lastCallNumber is nullable, so the top screen may open with no previous number;
         * maxDialNumberLength is the length limit for the dial input.
         */
        data class TopDto(
            val lastCallNumber: String?,
            val dmyAuthenticated: Boolean,
            val maxDialNumberLength: Int
        )

        /**
         * id is the value shown back in the setting screen, and resetButtonIsShow decides whether
         * reset is offered.
         */
        data class SettingDto(
            val id: String,
            val resetButtonIsShow: Boolean
        )
    }

    /**
     * ここに、このアプリのViewが公開するAPIを記述する
     */
    interface View: BaseView {
        /** 入力画面を表示する */
        fun showTopFragment()
        /** 設定画面を表示する */
        fun showSettingFragment()
    }

    /**
     * ここに、このアプリのNavigatorが公開するAPIを記述する
     */
    interface Navigator {
        /** 通話画面を表示する */
        fun showTalk(data: WebRtcService.Dto)
        /** 外部ブラウザを開く */
        fun showWebSite(site: Pair<String, BrowserScheme?>)
        /** 端末の設定画面を開く */
        fun showDeviceSetting()
    }
}
