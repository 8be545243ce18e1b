/*
 * Holds settings screen content as composable lambdas created once. A ColumnScope lambda supplies
 * the content of a column-based container that shows a notice, and two RowScope lambdas supply
 * button contents that each put an external-link icon before their text.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SettingsScreenSingletons {
    val pushAlertsCardLambda: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The Row's top alignment keeps this icon level with the first line of the notice when the
        // long text wraps onto several lines.
        Icon(Icons.Default.Info, null, tint = Brand.coral)
        Spacer(Modifier.width(10.dp))
        // The text says push alerts depend on a later setup while local event reminders already
        // work, so it must change whenever either feature changes.
        Text(
            "Les alertes push seront disponibles après connexion du projet Firebase. Les rappels d'événements locaux fonctionnent déjà.",
            color = Brand.navy,
        )
    }
}
    val openSiteButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.OpenInNew, null)
    Spacer(Modifier.width(8.dp))
    Text("Ouvrir le site Rivemont & Cie")
}
    val becomeMemberButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.OpenInNew, null)
    Spacer(Modifier.width(8.dp))
    Text("Devenir adhérent")
}
}
