/*
 * Shows an incoming push message as a notification unless PushPreferences.enabled rejects its
 * category.
 */
package fr.norlera.app.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class LaLondeMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // The category is the topic name, then the "categorie" data field, then "actualites";
        // "/topics/evenements" gives "evenements".
        val category = message.from
            ?.takeIf { it.startsWith("/topics/") }
            ?.removePrefix("/topics/")
            ?: message.data["categorie"]
            ?: "actualites"
        if (!PushPreferences.enabled(this, category)) return

        val title = message.data["titre"] ?: message.notification?.title ?: "Belvue & Associés"
        val body = message.data["message"] ?: message.notification?.body ?: "Une nouveauté vous attend."
        // The current time modulo Int.MAX_VALUE gives messages in different milliseconds different
        // ids.
        val id = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        Notifications.show(this, title, body, id)
    }
}
