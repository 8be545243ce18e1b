/*
 * Walks the home, agenda, offers, directory and map screens with StubApi running, checking which
 * items each shows and what its filters, search and navigation leave. Each test starts the server
 * and the app, waits for the home screen, and closes the server afterwards. The helpers find nodes
 * that have no test tags: tab clicks the last node with a title, chip picks selectable nodes
 * inside a scrollable list, and inList scrolls the screen's first scrollable list to a text.
 */
package fr.norlera.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import fr.norlera.app.model.FrenchDates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import java.time.LocalDate
import java.time.YearMonth

@RunWith(AndroidJUnit4::class)
class ScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var api: StubApi
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        api = StubApi()
        scenario = launchApp()
        compose.awaitContent("Boulangerie du Port")
    }

    @After fun stop() = api.close()

    /**
     * Unlike assertExists, this returns false when nothing matches, so absences can be asserted
     * too.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * When several nodes carry the title, the last in tree order is taken and matched by its id,
     * so the click hits that one node.
     */
    private fun tab(title: String) = compose.onAllNodesWithText(title).fetchSemanticsNodes().last().let {
        compose.onNode(SemanticsMatcher("tab $title") { node -> node.id == it.id }).performClick()
    }

    /** The chips of a list screen, left to right (the bottom bar's items are selectable too). */
    private fun chip(index: Int) = compose.onAllNodes(isSelectable() and hasAnyAncestor(hasScrollToIndexAction()))[index]

    @Test
    fun homeShowsTheNextTwoEventsTwoActiveOffersAndFourMerchants() {
        // Home shows only the next two events, two active offers and four merchants; the names
        // checked as absent are the ones that must be left out.
        assertTrue(shown("Balade des commerçants") && shown("Marché de Noël nocturne"))
        listOf("Concert du chœur des Maures", "Loto de l'association", "Vide-grenier du port").forEach { assertTrue(it, !shown(it)) }
        assertTrue(shown("-10 % sur les galettes") && shown("Un café offert"))
        assertTrue(!shown("Soldes d'été") && !shown("Carte fidélité doublée"))
        listOf("Café & Co", "Atelier Mistral", "Boulangerie du Port", "Librairie des Maures").forEach { assertTrue(it, shown(it)) }
        assertTrue(!shown("Moto Loisirs"))

        // A home event card opens its detail, with its place and the reminder button.
        compose.onNodeWithText("Balade des commerçants").performClick()
        compose.onNodeWithText("Office de tourisme").assertExists()
        compose.onNodeWithText("Me le rappeler").assertExists()
    }

    /** Whether the screen's list holds a card with this text, scrolling to it. */
    private fun inList(text: String) = runCatching { list().performScrollToNode(hasText(text)) }.isSuccess

    /**
     * The first node that can scroll to an index is taken as the screen's list.
     */
    private fun list() = compose.onAllNodes(hasScrollToIndexAction())[0]

    @Test
    fun agendaFiltersByDayAndChipsAndChangesMonth() {
        tab("Agenda")
        // By default the agenda holds the mimosa and merchants' events but not the Loto, held two
        // days ago.
        assertTrue(inList("Fête du mimosa") && inList("Balade des commerçants"))
        assertFalse(inList("Loto de l'association"))

        val zone = FrenchDates.zone
        // When two days ago falls in the previous month, the calendar is moved back once before
        // the day is tapped; on the 1st, for example, the Loto is in last month.
        val loto = LocalDate.now().minusDays(2)
        // The list scrolls back to its first item, where the calendar is, before a day or arrow
        // can be tapped.
        list().performScrollToIndex(0)
        if (YearMonth.from(loto) != YearMonth.now(zone)) compose.onNodeWithContentDescription("Mois précédent").performClick()
        // Tapping the day lists the Loto, marked as past, and drops the events of other days.
        compose.onNodeWithText("${loto.dayOfMonth}").performClick()
        assertTrue(inList("Loto de l'association"))
        compose.onNodeWithText("Événement passé").assertExists()
        assertFalse(inList("Balade des commerçants"))
        list().performScrollToIndex(0)
        // The first chip leaves no event for that day; the second chip and then clearing the
        // filter bring back the whole list.
        chip(0).performClick()
        compose.onNodeWithText("Aucun événement.").assertExists()
        chip(1).performClick()
        compose.onNodeWithText("Effacer le filtre").performClick()
        assertTrue(inList("Vide-grenier du port"))

        list().performScrollToIndex(0)
        // The month shown is the Loto's month whether or not it was moved back, so the next one is
        // that month plus one.
        compose.onNodeWithContentDescription("Mois suivant").performClick()
        compose.onNodeWithText(FrenchDates.monthLabel(YearMonth.from(loto).plusMonths(1).atDay(1))).assertExists()
        assertTrue(inList("Balade des commerçants"))
        compose.onNodeWithText("Balade des commerçants").performClick()
        compose.onNodeWithText("Office de tourisme").assertExists()
    }

    @Test
    fun offersShowTheActiveOnesThenAllAndOpenTheOffer() {
        tab("Bons plans")
        // By default only active offers are listed; Tout voir adds the expired and future ones,
        // and an expired offer opens as archived.
        assertTrue(inList("Carte fidélité doublée"))
        assertFalse(inList("Soldes d'été") || inList("Happy hour du printemps"))
        list().performScrollToIndex(0)
        compose.onNodeWithText("Tout voir").performClick()
        assertTrue(inList("Happy hour du printemps") && inList("Soldes d'été"))
        compose.onNodeWithText("Soldes d'été").performClick()
        compose.onNodeWithText("OFFRE ARCHIVÉE").assertExists()
    }

    @Test
    fun directoryFiltersBySearchSectorAndFavourites() {
        tab("Annuaire")
        // All eight merchants are listed before any filter.
        compose.onNodeWithText("8 résultat(s)").assertExists()
        // The logo sits beside the name, not above it.
        val card = compose.onNode(hasClickAction() and hasText("Atelier Mistral")).getUnclippedBoundsInRoot()
        val name = compose.onNodeWithText("Atelier Mistral", useUnmergedTree = true).getUnclippedBoundsInRoot()
        // 60 dp is the most the name may sit below the card's top.
        assertTrue(name.top - card.top < 60.dp)
        // The search "quai" leaves one merchant, which is made a favourite; on a detail screen
        // button 0 is back.
        compose.onNode(hasSetTextAction()).performTextInput("quai")
        compose.onNodeWithText("1 résultat(s)").assertExists()
        compose.onNodeWithText("Boulangerie du Port").performClick()
        compose.onNodeWithText("Favori").performClick()
        compose.topBarButton(0).performClick()
        compose.onNode(hasSetTextAction()).performTextClearance()

        // Sector, favourites and search combine: Alimentation gives two, adding Favoris one, and
        // "librairie" on top gives none and the empty message.
        compose.onNode(isSelectable() and hasText("Alimentation")).performClick()
        compose.onNodeWithText("2 résultat(s)").assertExists()
        compose.onNode(isSelectable() and hasText("Favoris")).performClick()
        compose.onNodeWithText("1 résultat(s)").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("librairie")
        compose.onNodeWithText("0 résultat(s)").assertExists()
        compose.onNodeWithText("Aucun résultat").assertExists()
    }

    @Test
    fun mapHasOneMarkerPerLocatedMerchantAndAMarkerOpensIt() {
        tab("Carte")
        // Five merchants have a location, and each gets exactly one marker.
        compose.onNodeWithText("5 commerces localisés").assertExists()
        var markers = emptyList<Marker>()
        var map: MapView? = null
        // onActivity runs on the main thread; the map and its markers are copied out through the
        // captured variables.
        scenario.onActivity { activity ->
            map = findMap(activity.window.decorView)
            markers = map!!.overlays.filterIsInstance<Marker>()
        }
        assertEquals(setOf("Boulangerie du Port", "Café & Co", "Librairie des Maures", "Épicerie fine Lou", "Zeste Fleurs"), markers.map { it.title }.toSet())
        val marker = markers.first { it.title == "Zeste Fleurs" }
        // The marker's click listener is read by reflection and called as a tap would; it must
        // open the merchant detail with its sectors.
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        scenario.onActivity { (listener.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, map) }
        compose.onNodeWithText("Artisanat · Décoration").assertExists()
    }

    /**
     * Depth-first search of the view tree for the first MapView; null when there is none.
     */
    private fun findMap(view: View): MapView? = view as? MapView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findMap(group.getChildAt(it)) } }
}
