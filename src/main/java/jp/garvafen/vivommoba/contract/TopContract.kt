/*
 * Contracts for the top screen: the presenter starts from an optional startup key and handles
 * resume and return taps, and the navigator opens a talk, a website or device settings.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.BrowserScheme
import jp.garvafen.vivommoba.shared.StartUpType
import kotlin.Pair

class TopContract {

    interface Presenter {

        /**
         * Both the pair and its string may be null, so a StartUpType can come without its string
         * value.
         */
        fun start(startUpKey: Pair<StartUpType, String?>?)

        fun stop()

        fun onResume()

        fun tapReturn()

    }

    interface View: BaseView

    interface Navigator {

        fun showTalk(incomingCall: WebRtcService.Dto)

        fun showWebSite(site: Pair<String, BrowserScheme?>)

        fun showDeviceSetting()
    }
}
