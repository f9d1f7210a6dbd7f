/*
 * Groups the app-level Presenter contract, started and stopped as a pair, with an empty Navigator.
 */
package jp.garvafen.vivommoba.contract

object ApplicationContract {
    interface Presenter {
        /** Presenterを開始する */
        fun start()
        /** Presenterを終了する */
        fun stop()
    }

    interface Navigator {

    }
}
