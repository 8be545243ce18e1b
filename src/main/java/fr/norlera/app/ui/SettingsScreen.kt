/*
 * Renders a scrollable settings page where the user switches three push-notification topics on or
 * off, sees whether subscriptions are still waiting on Firebase, and opens the association's web
 * pages. SettingsScreen reads each topic's starting value from PushPreferences and keeps it in
 * local Compose state. On every switch change it writes the new value back through
 * PushPreferences.update. NotificationChoice draws one labelled switch row and passes changes to
 * the caller, which owns the checked state.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import fr.norlera.app.push.PushPreferences

@Composable
fun SettingsScreen(onRequestPermission: () -> Unit) {
    val context = LocalContext.current
    // The flow is remembered per context, so recomposition reuses it instead of asking
    // PushPreferences again. The initial false keeps the pending note hidden until the flow emits.
    val pending = remember(context) { PushPreferences.pending(context) }.collectAsState(initial = false)
    // Each topic is read once, on first composition, under the same key later passed to update.
    // Changes saved elsewhere while this screen stays composed are not picked up.
    var events by remember { mutableStateOf(PushPreferences.enabled(context, "evenements")) }
    var deals by remember { mutableStateOf(PushPreferences.enabled(context, "bons_plans")) }
    var news by remember { mutableStateOf(PushPreferences.enabled(context, "actualites")) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), horizontalAlignment = Alignment.Start) {
        PageHeading("Réglages", "Personnalisez votre application Association Exemple")
        SectionHeading("Notifications")
        // Turning a topic on also asks for the notification permission
        NotificationChoice("Événements", "Nouvelles manifestations et changements", events) { v -> events = v; PushPreferences.update(context, "evenements", v); if (v) onRequestPermission() }
        // Local state is set before saving, so the switch moves at once. Switching off never
        // triggers the permission request.
        NotificationChoice("Bons plans", "Offres et promotions des commerces", deals) { v -> deals = v; PushPreferences.update(context, "bons_plans", v); if (v) onRequestPermission() }
        NotificationChoice("Actualités", "Annonces de l'association", news) { v -> news = v; PushPreferences.update(context, "actualites", v); if (v) onRequestPermission() }
        // Shown only while the pending flow's latest value is true.
        if (pending.value) Text("En attente de confirmation des abonnements par Firebase.", color = Brand.muted, style = MaterialTheme.typography.bodySmall)
        SectionHeading("L'association")
        TextButton(onClick = { context.openSafeLink("https://association.example/") }) { Text("Accueil de association.example") }
        TextButton(onClick = { context.openSafeLink("https://association.example/index.php/adherer/") }) { Text("Informations sur l'adhésion") }
        Spacer(Modifier.height(16.dp))
        Text("Données publiques : association.example · Carte : © OpenStreetMap contributors · Données en cache conservées sur l'appareil.", color = Brand.muted, style = MaterialTheme.typography.bodySmall)
        Text("Version 1.0.2 · Français", color = Brand.muted, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun NotificationChoice(title: String, subtitle: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        // weight(1f) gives the text column all width the switch leaves, so long subtitles wrap
        // rather than pushing the switch out.
        Column(Modifier.weight(1f)) { Text(title, color = Brand.navy, style = MaterialTheme.typography.titleMedium); Text(subtitle, color = Brand.muted, style = MaterialTheme.typography.bodySmall) }
        Switch(checked = checked, onCheckedChange = onChange, enabled = true)
    }
    // Drawn after every row, the last one included.
    HorizontalDivider(color = Brand.lightBlue)
}
