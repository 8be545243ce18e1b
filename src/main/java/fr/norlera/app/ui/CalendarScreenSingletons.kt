/*
 * Keeps the calendar screen's fixed UI pieces as composable lambdas in object fields. Each one is
 * created once and reused, so the screen passes the same instance on every recomposition. Lambdas
 * with a LazyItemScope receiver are list item content; the others fill slots such as icons and
 * labels.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope

internal object CalendarScreenSingletons {
    val agendaHeadingLambda: @Composable LazyItemScope.() -> Unit = {
    PageHeading(
            "Agenda des événements",
            "Retrouvez tous les rendez-vous de Rivemont & Cie",
        )
}
    /**
     * The chevrons carry a content description because they appear with no text label beside them.
     */
    val previousMonthIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.ChevronLeft, "Mois précédent")
}
    val nextMonthIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.ChevronRight, "Mois suivant")
}
    /**
     * Renders nothing, for a slot that must be filled but should stay empty.
     */
    val emptyLambda: @Composable () -> Unit = {}
    val showAllDatesButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Afficher toutes les dates")
}
    val upcomingLabelLambda: @Composable () -> Unit = {
    Text("À venir")
}
    val allArchivesLabelLambda: @Composable () -> Unit = {
    Text("Tous / archives")
}
    val noEventsMessageLambda: @Composable LazyItemScope.() -> Unit = {
    EmptyMessage("Aucun événement pour cette sélection.")
}
}
