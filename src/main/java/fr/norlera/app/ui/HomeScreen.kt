/*
 * Builds the home page as one scrolling column: a gradient welcome banner, then sections for
 * upcoming events, active offers and merchants, each showing a few cards or an empty-state
 * message. All data comes from the given HomeState, and each tap passes its item to one of the
 * three callbacks, so navigation stays with the caller. The filtering and sorting run again on
 * every recomposition.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.norlera.app.HomeState
import fr.norlera.app.model.ContentItem
import fr.norlera.app.model.FrenchDates

@Composable
fun HomeScreen(state: HomeState, onEvent: (ContentItem) -> Unit, onOffer: (ContentItem) -> Unit, onMerchant: (ContentItem) -> Unit) {
    // Parsed start instants may be null, and sortedBy orders nulls before any instant, so events
    // without a parsable start come first and can take the two visible slots.
    val upcoming = state.evenements.filter { FrenchDates.eventIsUpcoming(it) }.sortedBy { FrenchDates.fromApi(it.event?.start)?.toInstant() }
    val activeOffers = state.bonsPlans.filter { FrenchDates.offerIsActive(it) }
    // verticalScroll comes before padding so the 16dp inset scrolls with the content instead of
    // staying fixed around it.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The gradient is clipped to the 24dp rounded shape, and the padding after it keeps the
        // gradient under the inner margin.
        Box(Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(Brand.navy, Brand.blue)), RoundedCornerShape(24.dp)).padding(22.dp)) {
            Column {
                // The null content description marks the icon as decorative for accessibility.
                Icon(Icons.Default.Celebration, null, tint = Brand.white)
                Spacer(Modifier.height(9.dp))
                Text("Bienvenue à La Londe", color = Brand.white, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(7.dp))
                Text("Commerçants, artisans et moments à partager dans notre ville.", color = Brand.white, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(16.dp))
                Pill("La Londe-les-Maures · Côte d'Azur", Brand.paleCoral, Brand.navy)
            }
        }
        SectionHeading("À ne pas manquer", "Les prochains rendez-vous de l'association")
        // At most two events are shown, each followed by a 10dp spacer, the last one included.
        if (upcoming.isEmpty()) EmptyMessage("Aucun événement à venir pour le moment.") else upcoming.take(2).forEach { item -> EventCard(item, { onEvent(item) }); Spacer(Modifier.height(10.dp)) }
        SectionHeading("Les bons plans", "Profitez des offres de nos commerçants")
        if (activeOffers.isEmpty()) EmptyMessage("Aucun bon plan actif pour le moment.") else activeOffers.take(2).forEach { item -> OfferCard(item) { onOffer(item) }; Spacer(Modifier.height(10.dp)) }
        SectionHeading("Commerces à découvrir", "Soutenir les professionnels de proximité")
        // Merchants are not filtered; the first four in state order are shown.
        if (state.commerces.isEmpty()) EmptyMessage("L'annuaire se chargera dès que le réseau sera disponible.") else state.commerces.take(4).forEach { item -> MerchantCard(item, { onMerchant(item) }); Spacer(Modifier.height(10.dp)) }
        Spacer(Modifier.height(22.dp))
        Text("Une association au cœur de La Londe-les-Maures.", color = Brand.muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(30.dp))
    }
}
