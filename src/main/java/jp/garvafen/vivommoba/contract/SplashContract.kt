/*
 * Contracts for the splash screen: the presenter starts from an optional AppScheme, and the
 * navigator chooses between the top screen, showDmyTop, device settings and the app store.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.domain.valueObject.AppScheme
import jp.garvafen.vivommoba.shared.StartUpType

object SplashContract {

    interface Presenter {

        /**
         * appScheme may be null.
         */
        fun start(appScheme: AppScheme?)

        fun stop()
    }

    interface View: BaseView

    interface Navigator {

        fun showTop(startUpType: StartUpType, ccid: String?)

        fun showDmyTop()

        fun showDeviceSetting()

        fun showAppStore(storeUri: String)

    }
}
