/*
 * Builds the call-time status bar notification and its channel. Every type-dependent choice comes
 * from a NotificationType: channel id, name and importance, priority, whether the notification is
 * ongoing, and the notification id. getInstance wraps a builder in MyNotificationDirector, and the
 * overridden methods supply the manager, notification, channel and id through the
 * MyNotificationDirector.MyNotificationBuilder interface. Because notification() and channel()
 * both take the channel id from the same type, the notification is always posted to the channel
 * this builder describes.
 */
package jp.garvafen.vivommoba.shared

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.R

import timber.log.Timber

/**
 * 通話中のStatusBar Notification.
 */
class TalkingNotificationBuilder(
    private val context: Context,
    private val contentText: String? = null,
    private val pendingIntent: PendingIntent? = null,
    private val type: NotificationType,
) :
    MyNotificationDirector.MyNotificationBuilder {
    companion object {
        fun getInstance(
            context: Context,
            contentText: String,
            pendingIntent: PendingIntent,
            type: NotificationType
        ): MyNotificationDirector {
            // Logs only the type; the content text is never written to the log.
            Timber.i("type=$type")
            val builder = TalkingNotificationBuilder(
                context,
                contentText,
                pendingIntent,
                type
            )
            return MyNotificationDirector(builder)
        }
    }

    // Notification アイコンを設定します。
    // Androidステータスバーに表示されるアイコン(Small icon)。
    // また着信時の通知領域のロゴアイコンとしても使用される。
    private fun getNotificationIcon(): Int {
        return R.drawable.notification_small_icon_xxxhdpi
    }

    // NotificationManagerを取得します
    override fun notificationManager(): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    // Notificationを生成します
    override fun notification(): Notification {
        // The same pendingIntent serves as both the tap action and the full-screen intent, so
        // tapping and a full-screen launch open the same target.
        val notification = NotificationCompat.Builder(context, type.channelId)
            // 表示するアプリ名を設定します
            // contentTitleはシステム通知でアプリ名を出す為これは動的に変更しない方がいい
            .setContentTitle(MyApplication.instance.getString(R.string.app_name))
            .setContentText(contentText)
            .setContentIntent(pendingIntent)
            // FullScreen着信有効化
            .setFullScreenIntent(pendingIntent, true)
            // CATEGORY_CALL Notificationウインドウの上に表示させる。
            .setCategory(Notification.CATEGORY_CALL)
            // 優先度指定
            .setPriority(type.priority)
            .setSmallIcon(getNotificationIcon())
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
        // Only non-ongoing types dismiss themselves when tapped; ongoing ones stay until removed
        // in code.
        if (!type.onGoing) {
            notification.setAutoCancel(true)
        }
        val builtNotification = notification.build()

        // ONGOING属性を付加する（消せない通知にするため）
        if (type.onGoing) {
            // OR adds FLAG_ONGOING_EVENT without dropping flags that build() has already set, such
            // as auto-cancel.
            builtNotification.flags = builtNotification.flags or Notification.FLAG_ONGOING_EVENT
        }
        return builtNotification
    }

    // 通知チャンネルを生成します
    override fun channel(): NotificationChannel {
        // The id must be the same type.channelId used in notification(), otherwise the
        // notification would target a channel that this method does not create.
        val channel = NotificationChannel(
            type.channelId,
            type.channelName,
            type.channelImportance
        )
        // VISIBILITY_PUBLIC shows the full notification content on a locked screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        return channel
    }

    override fun notifyId(): Int {
        // Notifications of the same type share this id, so posting again replaces the earlier one
        // rather than adding a second.
        return type.notificationId
    }
}
