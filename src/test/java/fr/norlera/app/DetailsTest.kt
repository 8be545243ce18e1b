/*
 * Opens the details of a merchant, an event and an offer and checks the intents their buttons
 * start and the reminder work they queue. Each test installs WorkManager in test mode with a
 * synchronous executor, then starts StubApi and the app without the startup provider, so that
 * WorkManager is the one the app uses, and waits for the home screen. click returns the next
 * activity Robolectric recorded as started, and delayOf reads the initial delay stored for a
 * reminder's unique work.
 */
package fr.norlera.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import fr.norlera.app.model.FrenchDates
import fr.norlera.app.push.ReminderScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Instant
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class DetailsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var api: StubApi
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        // This must come before launchApp: with realWorkManager false the app's own WorkManager
        // start is skipped, so the unique work and the test driver used below belong to this
        // instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, androidx.work.Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        api = StubApi()
        scenario = launchApp(realWorkManager = false)
        compose.awaitContent("Boulangerie du Port")
    }

    @After fun stop() = api.close()

    private fun open(title: String) = compose.onNodeWithText(title).performScrollTo().performClick()

    private fun click(label: String): Intent {
        compose.onNodeWithText(label).performScrollTo().performClick()
        // nextStartedActivity takes the recorded intent off Robolectric's list, so each click
        // reads only the intent its own button started.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Reminders use the unique work name "rappel-" plus the item id; WorkInfo carries no delay, so
     * it is read from the WorkSpec in WorkManager's database. An empty list means nothing was
     * scheduled.
     */
    private fun delayOf(id: Long) = WorkManager.getInstance(app).getWorkInfosForUniqueWork("rappel-$id").get()
        .map { WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(it.id.toString())!!.initialDelay }

    @Test
    fun merchantDetailKeepsTheFavouriteAcrossARestartAndSendsItsIntents() {
        open("Boulangerie du Port")
        compose.onNodeWithText("Tous les jours 6h30 – 19h30").assertExists()
        compose.onNodeWithText("Favori").performClick()
        compose.onNodeWithText("En favoris").assertExists()
        // A new MainViewModel reads the favourite back, as after a restart, so the flag must be
        // stored beyond the running view model.
        assertTrue(MainViewModel(app).isFavorite(101))

        assertEquals("tel:0494000001", click("Appeler").dataString)
        // schemeSpecificPart is decoded, so the expected text keeps the plain space and
        // parentheses around the merchant's name.
        assertEquals("geo:0,0?q=43.1215,6.2402 (Boulangerie du Port)", Intent(click("Itinéraire")).data.let { "${it!!.scheme}:${it.schemeSpecificPart}" })
        assertEquals("https://boulangerie.example", click("Ouvrir Site web").dataString)
        // Partager starts a chooser; the share intent is inside EXTRA_INTENT, with the name and
        // the link on two lines.
        val shared = click("Partager").getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Boulangerie du Port\nhttps://commerces.example/boulangerie-du-port", shared.getStringExtra(Intent.EXTRA_TEXT))

        // A second tap on the same button clears the favourite, checked again through a new view
        // model.
        compose.onNodeWithText("En favoris").performScrollTo().performClick()
        assertFalse(MainViewModel(app).isFavorite(101))
    }

    @Test
    fun eventDetailAddsToTheCalendarAndItsReminderPostsANotification() {
        open("Marché de Noël nocturne")
        compose.onNodeWithText("Place Allègre").assertExists()
        val day = LocalDate.now().plusDays(3)
        // The event runs 17:00 to 21:00 UTC three days from today; hourLabel turns both into the
        // app's local hours, so the expected text holds whatever zone FrenchDates uses.
        compose.onNodeWithText(FrenchDates.hourLabel("${day}T17:00:00+00:00") + " – " + FrenchDates.hourLabel("${day}T21:00:00+00:00")).assertExists()
        val insert = click("Ajouter à l'agenda")
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("Marché de Noël nocturne", insert.getStringExtra(CalendarContract.Events.TITLE))

        compose.onNodeWithText("Me le rappeler").performScrollTo().performClick()
        // Asking for a reminder must request POST_NOTIFICATIONS and only that permission.
        scenario.onActivity { assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(it).lastRequestedPermission.requestedPermissions.toList()) }
        compose.onNodeWithText("Rappel programmé (la veille ou 1 h avant selon la date).").assertExists()
        // The calendar intent carries the event start in epoch milliseconds, 0 if absent.
        val start = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
        val delay = delayOf(201).single()
        // Three days out, the reminder comes the day before, so the delay should be start minus
        // one day minus now, about two days, within one minute.
        assertTrue(Math.abs(start - Duration.ofDays(1).toMillis() - System.currentTimeMillis() - delay) < 60_000)

        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("rappel-201").get().single()
        // setInitialDelayMet lets the work run now; the loop idles the main looper until it has
        // SUCCEEDED, failing after 10 seconds.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        val deadline = System.currentTimeMillis() + 10_000
        while (WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state != WorkInfo.State.SUCCEEDED) {
            check(System.currentTimeMillis() < deadline) { "the reminder did not run" }
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Exactly one notification is posted, and its text is the event title.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Marché de Noël nocturne", posted.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun reminderComesADayOrAnHourBeforeAndNeverForAPastOrImminentEvent() {
        // One instant serves all four cases, so the expected delays follow from it.
        val now = Instant.now()
        // Three days out: a reminder the day before, so about two days of delay.
        assertTrue(ReminderScheduler.schedule(app, 1, "Dans trois jours", now.plus(Duration.ofDays(3))))
        // Five hours out: the reminder comes an hour before, so about four hours of delay.
        assertTrue(ReminderScheduler.schedule(app, 2, "Dans cinq heures", now.plus(Duration.ofHours(5))))
        // Past and half-hour events are refused: for the latter, an hour before is already gone.
        assertFalse(ReminderScheduler.schedule(app, 3, "Passé", now.minus(Duration.ofHours(1))))
        assertFalse(ReminderScheduler.schedule(app, 4, "Dans une demi-heure", now.plus(Duration.ofMinutes(30))))
        assertTrue(Math.abs(delayOf(1).single() - Duration.ofDays(2).toMillis()) < 60_000)
        assertTrue(Math.abs(delayOf(2).single() - Duration.ofHours(4).toMillis()) < 60_000)
        // Neither refused event left any unique work.
        assertEquals(emptyList<Long>(), delayOf(3) + delayOf(4))
    }

    @Test
    fun offerDetailShowsItsStateConditionsAndCodeAndOpensItsLink() {
        // An active offer shows its state label, conditions and code; J'y vais opens its link.
        open("-10 % sur les galettes")
        compose.onNodeWithText("BON PLAN ACTIF").assertExists()
        compose.onNodeWithText("Une galette par personne.").assertExists()
        compose.onNodeWithText("GALETTE10").assertExists()
        assertEquals("https://offres.example/galettes", click("J'y vais").dataString)
        // Sharing goes through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, click("Partager").action)
    }
}
