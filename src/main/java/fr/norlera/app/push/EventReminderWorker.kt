/*
 * Background work that posts one reminder notification, with its title and id taken from the input
 * data.
 */
package fr.norlera.app.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class EventReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val title = inputData.getString("titre") ?: return Result.failure()
        val id = inputData.getLong("id", 0)
        // Modulo Int.MAX_VALUE fits the Long id into an Int notification id.
        Notifications.show(applicationContext, "Rappel Belvue & Associés", title, (id % Int.MAX_VALUE).toInt())
        return Result.success()
    }
}
