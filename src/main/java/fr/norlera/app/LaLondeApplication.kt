/*
 * Runs once when the app process starts, before any activity is created, setting osmdroid's shared
 * configuration and registering notification channels through the push Notifications helper.
 */
package fr.norlera.app

import android.app.Application

class LaLondeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // User-agent utilisé par osmdroid pour ses requêtes.
        org.osmdroid.config.Configuration.getInstance()
            .userAgentValue = "LaLondeCoAndroid/1.0 (contact: contact@app-mail.example)"

        // Canaux de notification
        fr.norlera.app.push.Notifications.createChannels(this)
    }
}
