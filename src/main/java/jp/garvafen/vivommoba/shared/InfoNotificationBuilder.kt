/*
 * Builds an Android notification and its channel from a NotificationType, for
 * MyNotificationDirector to register and post. The title is always the app name, while the text
 * and tap intent come from the constructor. The channel id, name, importance, priority,
 * notification id and ongoing behaviour are all read from the type.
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

class InfoNotificationBuilder(private val context: Context, private val contentText: String? = null, private val pendingIntent: PendingIntent? = null, private val type: NotificationType) : MyNotificationDirector.MyNotificationBuilder {
    override fun notificationManager(): NotificationManager? {
        return this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun notification(): Notification? {
        // The channel id given here must match the channel made by channel(), which the director
        // registers before calling this method.
        val builder = NotificationCompat.Builder(context, channelId())
                .setContentTitle(MyApplication.instance.getString(R.string.app_name))
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setPriority(type.priority)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setSmallIcon(getNotificationIcon())
        // Ongoing types stay in the shade when tapped. Others are removed when the user taps them.
        if(!this.type.onGoing) builder.setAutoCancel(true)

        val notification = builder.build()
        // The ongoing flag is set on the built Notification, which stops the user from swiping it
        // away.
        if(type.onGoing) {
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        }
        return notification
    }

    override fun channel(): NotificationChannel? {
        val channel =
                NotificationChannel(channelId(), channelName(), channelImportance())
        // Public visibility shows the full content on the lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        return channel
    }

    /**
     * The id is read from the type on each call. For history, NotificationType computes a new
     * value on every read.
     */
    override fun notifyId(): Int {
        return type.notificationId
    }

    private fun channelId():String {
        return type.channelId
    }

    private fun channelName():String {
        return type.channelName
    }

    private fun channelImportance():Int {
        return type.channelImportance
    }

    private fun getNotificationIcon(): Int {
        return R.drawable.notification_small_icon_xxxhdpi
    }

    companion object {
        /**
         * The notification is not posted here. The caller must call notifiy() on the returned
         * director.
         */
        fun getInstance(context: Context, contentText:String, pendingIntent: PendingIntent, type:NotificationType):MyNotificationDirector {
            // The argument is the content text; the title is the app name.
            val builder = InfoNotificationBuilder(context, contentText, pendingIntent, type)
            return MyNotificationDirector(builder)
        }
    }
}
