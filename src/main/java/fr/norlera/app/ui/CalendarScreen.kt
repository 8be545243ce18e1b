/*
 * Renders an agenda screen: a month grid whose day cells mark days that have events, followed by a
 * list of event cards built from the given events. Three pieces of remembered state drive it: the
 * shown month, an optional selected day and a boolean flag. The grid and the filter chips write
 * that state, and each recomposition recomputes the visible list from it. The list keeps events
 * matching the selected day, or any day when none is selected, and, while the flag is false, only
 * those that FrenchDates.eventIsUpcoming accepts, sorted by start instant. Tapping a card hands
 * the item to onEvent.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.norlera.app.model.ContentItem
import fr.norlera.app.model.FrenchDates
import java.time.LocalDate
import java.time.YearMonth

/**
 * Écran agenda : une grille mensuelle suivie de la liste des événements, triés par date de début.
 *
 * Deux filtres se combinent :
 * - la grille mensuelle sert de filtre de jour (date) ;
 * - un drapeau qui, désactivé, ne garde que les événements retenus par [FrenchDates.eventIsUpcoming]
 *   et, activé, garde tous les événements. Il s'active à chaque clic sur un jour.
 */
@Composable
fun CalendarScreen(events: List<ContentItem>, onEvent: (ContentItem) -> Unit) {
    // Held with remember, so the month, the day and the flag return to their initial values if the
    // composition is recreated; the month starts at the current one in FrenchDates.zone.
    var month by remember { mutableStateOf(YearMonth.now(FrenchDates.zone)) }
    var selectedDay by remember { mutableStateOf<LocalDate?>(null) }
    // true : tous les événements ; false : seulement ceux que FrenchDates.eventIsUpcoming retient.
    var showAll by remember { mutableStateOf(false) }

    // Days are grouped once per events value rather than per cell, so each of the up to 42 grid
    // cells does a map lookup instead of scanning the whole list.
    val eventsByDay = remember(events) {
        events.groupBy { FrenchDates.day(it.event?.start) }
    }
    // Recomputed on every recomposition, so changes to selectedDay or the flag show at once;
    // Kotlin's sortedBy places events whose start yields a null instant before all dated ones and
    // keeps input order among ties.
    val visible = events
        .filter { item ->
            val onDay = selectedDay == null || FrenchDates.day(item.event?.start) == selectedDay
            // Drapeau désactivé : seuls les événements à venir restent.
            val upcoming = showAll || FrenchDates.eventIsUpcoming(item)
            // Both conditions must hold; with no day selected and the flag false, upcoming events
            // from every month remain, not only those of the shown month.
            onDay && upcoming
        }
        .sortedBy { FrenchDates.fromApi(it.event?.start)?.toInstant() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(
                "Agenda",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
                color = Brand.navy,
            )
        }

        item {
            Card(
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Brand.white),
            ) {
                Column(Modifier.padding(12.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Clearing the selection on a month change keeps the list from staying
                        // filtered to a day the new grid no longer shows; the flag keeps its
                        // value.
                        IconButton(onClick = { month = month.minusMonths(1); selectedDay = null }) {
                            Icon(Icons.Outlined.ChevronLeft, "Mois précédent", tint = Brand.navy)
                        }
                        Text(FrenchDates.monthLabel(month.atDay(1)), color = Brand.navy, fontWeight = FontWeight.Bold)
                        IconButton(onClick = { month = month.plusMonths(1); selectedDay = null }) {
                            Icon(Icons.Outlined.ChevronRight, "Mois suivant", tint = Brand.navy)
                        }
                    }

                    // Headers run Monday to Sunday, matching the leading-blank count below, which
                    // treats Monday as 1.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
                        listOf("L", "M", "M", "J", "V", "S", "D").forEach { d ->
                            Box(Modifier.weight(1f).height(28.dp), contentAlignment = Alignment.Center) {
                                Text(d, color = Brand.muted, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                    val firstDow = month.atDay(1).dayOfWeek.value // lundi = 1
                    // Worked example: a 31-day month whose first day is a Sunday gives firstDow 7,
                    // leading 6, cells 37 and rows 6; a 28-day month starting on a Monday gives
                    // leading 0 and exactly 4 rows.
                    val leading = firstDow - 1
                    val daysInMonth = month.lengthOfMonth()
                    val cells = leading + daysInMonth
                    // Adding 6 before the integer division rounds up to whole weeks, so a partial
                    // last week still gets a row.
                    val rows = (cells + 6) / 7
                    for (row in 0 until rows) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
                            for (col in 0 until 7) {
                                val index = row * 7 + col
                                // Index counts cells from the top-left; with leading 2, index 0
                                // gives day -1 and index 1 gives day 0, both drawn as blanks, and
                                // index 2 gives day 1, while cells past the month exceed
                                // daysInMonth.
                                val day = index - leading + 1
                                if (day in 1..daysInMonth) {
                                    val date = month.atDay(day)
                                    // Only whether the count is positive is used, to draw the dot
                                    // below the day number.
                                    val count = eventsByDay[date].orEmpty().size
                                    // Today is read for each cell in FrenchDates.zone, the same
                                    // zone used for the initial month.
                                    val isToday = date == LocalDate.now(FrenchDates.zone)
                                    val isSelected = date == selectedDay
                                    Surface(
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(52.dp)
                                            .padding(2.dp)
                                            .clickable {
                                                // Un clic sélectionne ou désélectionne le jour
                                                // et affiche tous les événements.
                                                selectedDay = if (isSelected) null else date
                                                // Without this, the day filter would still be
                                                // combined with the eventIsUpcoming test, so tapping
                                                // a day could leave some of its events hidden.
                                                showAll = true
                                            },
                                        shape = RoundedCornerShape(12.dp),
                                        color = when {
                                            // Selection wins over the today highlight when both
                                            // apply to the same cell.
                                            isSelected -> Brand.blue
                                            isToday -> Brand.lightBlue
                                            else -> Brand.white
                                        },
                                    ) {
                                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                                            Text(
                                                "$day",
                                                color = if (isSelected) Brand.white else Brand.navy,
                                                fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal,
                                            )
                                            if (count > 0) {
                                                Surface(
                                                    modifier = Modifier.size(6.dp),
                                                    shape = RoundedCornerShape(50),
                                                    color = if (isSelected) Brand.white else Brand.coral,
                                                ) {}
                                            }
                                        }
                                    }
                                } else {
                                    // Blanks take the same weight and height as day cells, so the
                                    // seven columns stay aligned in partial weeks.
                                    Spacer(Modifier.weight(1f).height(52.dp))
                                }
                            }
                        }
                    }

                    // Only the day selection is cleared; the flag keeps whatever value the last
                    // day tap or chip set.
                    if (selectedDay != null) {
                        TextButton(onClick = { selectedDay = null }) {
                            Text("Effacer le filtre", color = Brand.blue)
                        }
                    }
                }
            }
        }

        // Filtre : à gauche, seulement les événements à venir ; à droite, tous.
        item {
            // Both chips read and write the single flag, so exactly one is selected at any time;
            // their labels are icons with no content description.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FilterChip(
                    selected = !showAll,
                    onClick = { showAll = false },
                    label = { Icon(Icons.Outlined.Event, null) },
                )
                FilterChip(
                    selected = showAll,
                    onClick = { showAll = true },
                    label = { Icon(Icons.Outlined.CheckCircle, null) },
                )
            }
        }

        // The heading, the grid and the chips stay shown above this message; only the list part is
        // replaced.
        if (visible.isEmpty()) item { EmptyMessage("Aucun événement.") }

        // Keys come from item ids, which must be unique within visible because LazyColumn rejects
        // duplicate keys; they also let each card keep its state when the list is filtered or
        // reordered.
        items(visible, key = { it.id }) { item ->
            EventCard(item, { onEvent(item) })
        }
    }
}
