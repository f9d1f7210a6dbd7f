/*
 * Defines four notification kinds. Each property picks its per-kind value with a `when` on the
 * constant and is recomputed on every read.
 */
package jp.garvafen.vivommoba.shared

import android.app.NotificationManager

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.R

enum class NotificationType() {
    caller,
    callee,
    history,
    info
    ;
    val channelName: String
        get() {
            return when(this) {
                caller -> "通話"
                callee -> "着信"
                history -> "着信履歴"
                info -> "お知らせ"
            }
        }
    /**
     * Caller and callee notifications are ongoing. History and info notifications are
     * auto-cancelling.
     */
    val onGoing: Boolean
        get() {
            return when(this) {
                caller, callee -> true
                history, info -> false
            }
        }
    val notificationId: Int
        get() {
            return when(this) {
                callee -> 39319 // 着信
                history -> { // 着信履歴。
                    // The current time in milliseconds is truncated to Int, so each read gives a
                    // new id and several history notifications can coexist.
                    val historyId = System.currentTimeMillis().toInt() // 複数件あり得るのでその度に変わる
                    // ノーティフィケーションIDが同じものがなければそのIDを返す、あればコンフリクトなのでnotificationIDを返す
                    if(historyId != caller.notificationId && historyId != callee.notificationId && historyId != info.notificationId) historyId
                    else 39318
                }
                info -> 39320 // 通常の通知
                caller -> 39321  // 着信から通話移行の通知
            }
        }
    /**
     * Each id is a kind prefix followed by the app name.
     */
    val channelId: String
        get() {
            return when(this) {
                caller -> "channel_caller" + MyApplication.instance.getString(R.string.app_name)
                callee -> "channel_incoming" + MyApplication.instance.getString(R.string.app_name)
                history -> "channel_history" + MyApplication.instance.getString(R.string.app_name)
                info -> "channel_" + MyApplication.instance.getString(R.string.app_name)
            }
        }
    /**
     * Importance applies through the channel on Android 8 and later, while priority below is what
     * older versions use.
     */
    val channelImportance:Int
    get() {
        return  when(this) {
            callee -> NotificationManager.IMPORTANCE_HIGH
            caller -> NotificationManager.IMPORTANCE_LOW
            history -> NotificationManager.IMPORTANCE_LOW
            info -> NotificationManager.IMPORTANCE_DEFAULT
        }
    }
    val priority: Int
        get() {
            return when(this) {
                callee -> android.app.Notification.PRIORITY_MAX
                history, caller -> android.app.Notification.PRIORITY_LOW
                info -> android.app.Notification.PRIORITY_DEFAULT
            }
        }
}
