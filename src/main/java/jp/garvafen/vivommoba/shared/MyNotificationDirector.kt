/*
 * Drives a MyNotificationBuilder to register the channel, build the notification, then post or
 * cancel it. When the builder or any piece it returns is null, each step logs a warning and stops,
 * returning null or nothing. Callers get no error.
 */
package jp.garvafen.vivommoba.shared

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager

import timber.log.Timber

class MyNotificationDirector(private val builder: MyNotificationBuilder?) {
    /**
     * The channel is registered before building, so the channel id exists when the notification is
     * posted. If the builder returns no channel, registration is skipped.
     */
    fun notification(): Notification? {
        builder?:run {
            Timber.w("builder is null")
            return null
        }
        val notificationManager = builder.notificationManager() ?: run {
            Timber.w("notificationManager is null")
            return null
        }
        val channel = builder.channel()
        if(channel != null) {
            notificationManager.createNotificationChannel(channel)
        }
        val notification = builder.notification() ?: run {
            Timber.w("notification is null")
            return null
        }
        return notification
    }
    /**
     * Returns 0 when there is no builder.
     */
    fun notifyId():Int {
        return builder?.notifyId()?:0
    }

    /**
     * This goes through notification(), so the channel is registered again on every post.
     */
    fun notifiy() {
        builder?:run {
            Timber.w("builder is null")
            return
        }
        val notification = notification() ?: run {
            Timber.w("notification is null")
            return
        }
        val notificationManager = builder.notificationManager() ?: run {
            Timber.w("notificationManager is null")
            return
        }
        // notifyId is fetched again here rather than reused from an earlier call.
        notificationManager.notify(builder.notifyId(), notification)
    }

    fun cancel() {
        builder?:run {
            Timber.w("builder is null")
            return
        }
        val notificationManager = builder.notificationManager() ?: run {
            Timber.w("notificationManager is null")
            return
        }
        // The builder computes the cancel id afresh. The call only matches a posted notification
        // if that id is the same one used to post it.
        notificationManager.cancel(builder.notifyId())
    }

    interface MyNotificationBuilder {
        fun channel(): NotificationChannel?
        fun notification(): Notification?
        fun notifyId(): Int
        fun notificationManager(): NotificationManager?
    }
}
