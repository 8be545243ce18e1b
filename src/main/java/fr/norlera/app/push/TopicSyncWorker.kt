/*
 * Runs a queued topic sync. It reads the topic's current stored flag instead of a value carried in
 * the request, so the latest preference wins. It then waits up to 60 seconds for FCM's subscribe
 * or unsubscribe task. A missing or unknown topic fails for good, while an FCM error, timeout or
 * interruption asks WorkManager to retry.
 */
package fr.norlera.app.push

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class TopicSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val topic = inputData.getString("topic") ?: return Result.failure()
        if (topic !in PushPreferences.topics) return Result.failure()
        // The flag is read when the job runs, not when it was queued.
        val subscribe = PushPreferences.enabled(applicationContext, topic)
        val messaging = FirebaseMessaging.getInstance()
        val operation = if (subscribe) messaging.subscribeToTopic(topic) else messaging.unsubscribeFromTopic(topic)
        return try {
            // Worker runs doWork off the main thread, where the blocking Tasks.await is allowed.
            Tasks.await(operation, 60, TimeUnit.SECONDS)
            Log.i("LaLondePush", "Abonnement confirmé par FCM : $topic=$subscribe")
            Result.success()
        } catch (e: ExecutionException) {
            Log.w("LaLondePush", "Nouvel essai prévu pour $topic", e.cause)
            Result.retry()
        } catch (e: TimeoutException) {
            Result.retry()
        } catch (e: InterruptedException) {
            // The interrupt flag is restored so the thread's owner can still see it.
            Thread.currentThread().interrupt()
            Result.retry()
        }
    }
}
