/*
 * Checks the app's start screen and its back navigation through Compose UI tests. The empty
 * compose rule launches no activity itself, so each test calls launchApp first and only then
 * queries nodes. The first test checks the top bar, the five tabs, that a notification channel
 * exists and the map library's user agent. The second test opens a directory entry, returns from
 * it, then opens settings and expects the system back action to close settings while staying on
 * the list.
 */
package fr.norlera.app

import android.app.NotificationManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startShowsTopBarTabsAndNotificationChannel() {
        launchApp()
        compose.onNodeWithText("Centre-ville").assertIsDisplayed()
        // onNodeWithText fails if a label is missing or matches more than one node.
        listOf("Accueil", "Agenda", "Bons plans", "Annuaire", "Carte").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        val notifications = ApplicationProvider.getApplicationContext<LaLondeApplication>().getSystemService(NotificationManager::class.java)!!
        // Only checks that some channel exists, not its id or importance.
        assertTrue(notifications.notificationChannels.isNotEmpty())
        // Reads osmdroid's global Configuration, so the exact string must be set during app start.
        assertEquals("LaLondeCoAndroid/1.0 (contact: contact@app-mail.example)", Configuration.getInstance().userAgentValue)
    }

    @Test
    fun backClosesTheDetailFirstThenSettings() {
        // use closes the stub when the block ends, even when an assertion fails.
        StubApi().use {
            val scenario = launchApp()
            compose.awaitContent("Boulangerie du Port")
            // performScrollTo brings the entry into view in case it sits below the visible part of
            // the list.
            compose.onNodeWithText("Boulangerie du Port").performScrollTo().performClick()
            compose.onNodeWithText("Informations pratiques").assertExists()
            compose.topBarButton(0).performClick()
            compose.awaitContent("Commerces à découvrir")

            compose.topBarButton(1).performClick()
            compose.awaitContent("Réglages")
            // The back press is dispatched through the activity itself, as the system back action
            // would be.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.awaitContent("Commerces à découvrir")
            // A count of zero shows that settings left the tree entirely.
            compose.onAllNodesWithText("Réglages").assertCountEquals(0)
        }
    }
}
