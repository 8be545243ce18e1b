/*
 * Tests the push settings and the code behind them. Each test first installs WorkManager in test
 * mode with a synchronous executor, so launchApp(realWorkManager = false) leaves it in place. One
 * test goes through the settings screen, one runs TopicSyncWorker directly with several topics,
 * and one feeds messages to LaLondeMessagingService and reads what was posted. No server is
 * started in these tests.
 */
package fr.norlera.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.os.Bundle
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.RemoteMessage
import fr.norlera.app.push.LaLondeMessagingService
import fr.norlera.app.push.PushPreferences
import fr.norlera.app.push.TopicSyncWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun start() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, androidx.work.Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @Test
    fun aTopicSwitchIsSavedQueuesItsSyncAndAsksForThePermission() {
        val scenario = launchApp(realWorkManager = false)
        // Button 1 of the home top bar opens settings; the first switch is the events one, as the
        // asserts show: evenements on, bons_plans still off.
        compose.topBarButton(1).performClick()
        compose.onAllNodes(isToggleable())[0].performClick()
        assertTrue(PushPreferences.enabled(app, "evenements"))
        assertFalse(PushPreferences.enabled(app, "bons_plans"))
        // Each switch queues unique work named "fcm-" plus the topic; it is still ENQUEUED just
        // after the tap.
        val sync = WorkManager.getInstance(app).getWorkInfosForUniqueWork("fcm-evenements").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, sync.state)
        // This text shows while Firebase has not confirmed the subscriptions.
        compose.awaitContent("En attente de confirmation des abonnements par Firebase.")
        scenario.onActivity { assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(it).lastRequestedPermission.requestedPermissions.single()) }

        compose.onNodeWithText("Informations sur l'adhésion").performScrollTo().performClick()
        assertEquals("https://association.example/index.php/adherer/", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun theTopicWorkerFailsForAMissingOrUnknownTopicAndRetriesWhileFirebaseDoesNotAnswer() {
        launchApp(realWorkManager = false)
        // doWork runs on its own thread, and get() blocks until its Result comes back.
        val background = Executors.newSingleThreadExecutor()
        fun run(topic: String?) = TestWorkerBuilder.from(app, TopicSyncWorker::class.java, background)
            .setInputData(Data.Builder().putString("topic", topic).build()).build().let { background.submit<ListenableWorker.Result>(it::doWork).get() }
        // A missing topic and an unknown one fail; update with "sport" stores nothing, and a known
        // topic gets retry because Firebase does not answer here.
        assertEquals(ListenableWorker.Result.failure(), run(null))
        assertEquals(ListenableWorker.Result.failure(), run("sport"))
        PushPreferences.update(app, "sport", true)
        assertFalse(PushPreferences.enabled(app, "sport"))
        assertEquals(ListenableWorker.Result.retry(), run("bons_plans"))
    }

    @Test
    fun aPushMessageIsShownOnlyWhenItsCategoryIsSwitchedOn() {
        launchApp(realWorkManager = false)
        val service = Robolectric.setupService(LaLondeMessagingService::class.java)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Builds a RemoteMessage from a bundle of string pairs.
        fun receive(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

        // With only evenements on, the message from /topics/evenements is shown although its
        // categorie says bons_plans, while the bons_plans message and the one with no categorie
        // are dropped.
        PushPreferences.update(app, "evenements", true)
        receive("from" to "/topics/evenements", "categorie" to "bons_plans", "titre" to "Concert ce soir")
        receive("categorie" to "bons_plans", "titre" to "Soldes")
        receive("titre" to "Assemblée générale")
        // "android.title" is the key of Notification.EXTRA_TITLE.
        assertEquals(listOf("Concert ce soir"), posted.allNotifications.map { it.extras.getString("android.title") })

        // Once actualites is on, the message with no categorie is shown, making two notifications.
        PushPreferences.update(app, "actualites", true)
        receive("titre" to "Assemblée générale")
        assertEquals(2, posted.allNotifications.size)
    }
}
