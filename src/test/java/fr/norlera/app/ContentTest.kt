/*
 * Checks how MainViewModel loads the three rubrics from StubApi: what a full load gives, what
 * comes back from the copies kept on the device when nothing listens on the port or the port
 * answers 503, and how the top bar's refresh moves the screen from the error message to the
 * contents to the offline banner. The first two tests drive the view model directly and run the
 * main looper by hand; the last one starts the app with launchApp and reads the screen.
 */
package fr.norlera.app

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(AndroidJUnit4::class)
class ContentTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Results are posted from the IO thread to the main looper, which Robolectric only runs when
     * idled, so the loop idles it until loading is false and lastUpdateMs is set, failing after 20
     * seconds.
     */
    private fun MainViewModel.awaitLoad(): HomeState {
        val deadline = System.currentTimeMillis() + 20_000
        shadowOf(Looper.getMainLooper()).idle()
        while (state.value.loading || state.value.lastUpdateMs == null) {
            check(System.currentTimeMillis() < deadline) { "content did not load" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return state.value
    }

    @Test
    fun everyPageOfTheThreeRubricsIsLoadedWithMerchantsSortedByTitle() {
        StubApi().use {
            val state = MainViewModel(app).awaitLoad()
            assertNull(state.error)
            assertFalse(state.offline)
            // Merchant ids come out of id order (102 before 103 before 101), which is the title
            // order the test name asks for; events and offers keep id order and count every page,
            // 7 and 5.
            assertEquals(listOf(102L, 103, 101, 104, 108, 106, 107, 105), state.commerces.map { it.id })
            assertEquals((201L..207).toList(), state.evenements.map { it.id })
            assertEquals((301L..305).toList(), state.bonsPlans.map { it.id })
        }
    }

    @Test
    fun keptContentsComeBackOfflineWhenTheApiIsDownOrAnswersAnError() {
        // The first load runs with the server up, so it writes the kept copies; use closes the
        // server before refresh, so the next load finds nothing listening.
        val model = StubApi().use { MainViewModel(app).apply { assertEquals(8, awaitLoad().commerces.size) } }

        model.refresh()
        val down = model.awaitLoad()
        // The fallback is marked offline but sets no error, and the kept counts, eight merchants
        // and seven events, are unchanged.
        assertTrue(down.offline)
        assertNull(down.error)
        assertEquals(8, down.commerces.size)
        assertEquals(7, down.evenements.size)

        // A server on the same port answering every path with 503 and no body (length -1) gives
        // the repository a non-OK code, which must lead to the kept copies just as a refused
        // connection does.
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", StubApi.PORT), 0)
        failing.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        failing.start()
        try {
            model.refresh()
            val error = model.awaitLoad()
            assertTrue(error.offline)
            assertEquals(5, error.bonsPlans.size)
        } finally {
            // stop(0) frees the port at once, so a later StubApi can bind it.
            failing.stop(0)
        }
    }

    @Test
    fun theTopBarRefreshShowsTheErrorThenTheContentsThenTheOfflineBanner() {
        // No server is listening yet, so the first load fails; the home error text and the
        // directory's waiting text are expected.
        launchApp()
        compose.awaitContent("Impossible de charger les contenus. Vérifiez la connexion Internet.")
        compose.onNodeWithText("L'annuaire se chargera dès que le réseau sera disponible.").assertExists()

        StubApi().use {
            // On the home screen button 0 is refresh; with the server up it must bring the
            // contents.
            compose.topBarButton(0).performClick()
            compose.awaitContent("Boulangerie du Port")
        }
        // After the server is closed, a second refresh falls back to what the previous one kept:
        // the offline banner shows, the merchant stays and the error text is gone.
        compose.topBarButton(0).performClick()
        compose.awaitContent("Hors ligne : derniers contenus disponibles")
        compose.onNodeWithText("Boulangerie du Port").assertExists()
        compose.onAllNodesWithText("Impossible de charger les contenus. Vérifiez la connexion Internet.").assertCountEquals(0)
    }
}
