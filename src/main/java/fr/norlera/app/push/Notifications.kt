/*
 * Creates the app's notification channel and posts to it: event reminders from
 * EventReminderWorker and push messages from LaLondeMessagingService.
 */
package fr.norlera.app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object Notifications {
    private const val CHANNEL = "lalonde-actualites"

    fun createChannels(context: Context) {
        val channel = NotificationChannel(CHANNEL, "Actualités et rappels", NotificationManager.IMPORTANCE_DEFAULT)
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    fun show(context: Context, title: String, body: String, id: Int) {
        val notification = Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build()
        // Without the POST_NOTIFICATIONS grant (API 33 and later), Android drops it silently.
        context.getSystemService(NotificationManager::class.java)?.notify(id, notification)
    }
}
