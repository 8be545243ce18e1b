/*
 * Stores each push topic's opt-in flag in private shared preferences and queues a
 * network-constrained WorkManager job that brings FCM's subscription in line with that flag.
 * update writes the flag first and sends only the topic name to TopicSyncWorker, so the worker
 * reads whatever value is current when it runs. All sync jobs share one tag, which lets pending
 * report whether any sync is still waiting or running.
 */
package fr.norlera.app.push

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Préférences push : trois sujets distincts ; FCM reçoit les abonnements exacts. */
object PushPreferences {
    private const val PREFS = "lalonde_push"
    private const val SYNC_TAG = "lalonde-fcm-topics"
    /**
     * Only these names are accepted: update ignores any other topic, and TopicSyncWorker fails on
     * it.
     */
    val topics: List<String> = listOf("evenements", "bons_plans", "actualites")

    /**
     * A topic that has never been set reads as false, so it counts as unsubscribed.
     */
    fun enabled(context: Context, topic: String): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(topic, false)

    fun update(context: Context, topic: String, isEnabled: Boolean) {
        // An unknown topic returns quietly, with no preference written and no work queued.
        if (topic !in topics) return
        // apply() updates the in-memory preferences at once, so the any() check just below already
        // sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(topic, isEnabled).apply()
        // FCM n'initialise son token que si au moins un sujet est activé.
        FirebaseMessaging.getInstance().isAutoInitEnabled = topics.any { enabled(context, it) }
        // WorkManager conserve l'opération, la répète en cas d'échec et la résout
        // après confirmation de FCM. APPEND_OR_REPLACE applique dans l'ordre
        // les changements successifs d'un sujet, sans bloquer les autres sujets.
        val request = OneTimeWorkRequestBuilder<TopicSyncWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(Data.Builder().putString("topic", topic).build())
            .addTag(SYNC_TAG)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "fcm-$topic", ExistingWorkPolicy.APPEND_OR_REPLACE, request,
        )
    }

    /** Indique si une synchronisation FCM est programmée ou en cours. */
    fun pending(context: Context): Flow<Boolean> = WorkManager.getInstance(context)
        .getWorkInfosFlow(
            WorkQuery.Builder.fromTags(listOf(SYNC_TAG)).addStates(
                listOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED),
            ).build(),
        ).map { it.isNotEmpty() }
}
