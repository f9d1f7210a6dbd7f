/*
 * Contracts for a dialog built from one AppNotificationEntity, whose navigator can open a website
 * or the app store and whose view can finish its activity.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.domain.entity.AppNotificationEntity
import jp.garvafen.vivommoba.shared.BrowserScheme
import kotlin.Pair

class NotificationDialogContract {

    interface Presenter {

        fun start(notification: AppNotificationEntity)

        fun stop()

    }

    interface Navigator {

        /**
         * The site pair holds a string and an optional BrowserScheme; the scheme may be null.
         */
        fun showWebSite(site: Pair<String, BrowserScheme?>)

        fun showAppStore(storeUri: String)

    }

    interface View: BaseView {

        fun finishActivity()
    }
}
