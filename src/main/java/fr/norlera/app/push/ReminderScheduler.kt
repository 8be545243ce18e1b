/*
 * Schedules one local reminder per event id with WorkManager and cancels it under the same unique
 * name. Scheduling again for an id replaces the reminder that is still pending.
 */
package fr.norlera.app.push

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit

object ReminderScheduler {
    fun schedule(context: Context, id: Long, title: String, eventStart: Instant): Boolean {
        // A past event returns false and queues nothing.
        val now = Instant.now(); if (eventStart.isBefore(now)) return false
        val window = Duration.between(now, eventStart)
        // Rappel un jour avant, ou une heure avant si l'événement est dans moins d'un jour.
        val notifyAt = eventStart.minus(if (window.toDays() >= 1) Duration.ofDays(1) else Duration.ofHours(1))
        val delay = Duration.between(now, notifyAt).toMillis()
        // If the event is less than an hour away, notifyAt has already passed, so the method
        // returns false with no work queued.
        if (delay <= 0) return false
        val request = OneTimeWorkRequestBuilder<EventReminderWorker>()
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .setInputData(Data.Builder().putLong("id", id).putString("titre", title).build())
            .addTag("rappel-evenement").build()
        WorkManager.getInstance(context).enqueueUniqueWork("rappel-$id", ExistingWorkPolicy.REPLACE, request)
        return true
    }
    fun cancel(context: Context, id: Long): Operation = WorkManager.getInstance(context).cancelUniqueWork("rappel-$id")
}
