/*
 * Renders the full-screen detail views for three kinds of content item (merchants, events and
 * offers), each as a vertically scrolling column with 16dp padding. Every screen starts with the
 * shared hero (main photo plus a gallery strip) and shows the cleaned description through
 * DetailText, with type-specific information and action buttons around it. Click actions go to
 * context-taking helpers for sharing, dialing, directions, links and calendar entries. The event
 * reminder goes through ReminderScheduler and reports its outcome in a per-item status line, and
 * item text is passed through cleanHtml before display.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.norlera.app.model.ContentItem
import fr.norlera.app.model.FrenchDates
import fr.norlera.app.push.ReminderScheduler

/** Photo principale, puis le reste de la galerie en bandeau horizontal. */
@Composable
private fun DetailHero(item: ContentItem) {
    // Builds the image list with item.image first (if present), then the gallery (null treated as
    // empty), then removes duplicates while keeping the first occurrence. For example, image A
    // with gallery [A, B] gives [A, B], so A appears only in the hero and B only in the strip.
    val images = listOfNotNull(item.image)
        .plus(item.gallery.orEmpty())
        .distinct()
    // With no image at all nothing is drawn here, and each caller's following spacer still
    // applies.
    if (images.isEmpty()) return
    EntryPhoto(images.first(), Modifier.fillMaxWidth().height(220.dp))
    // The strip appears only when a second distinct image exists, and drop(1) keeps the hero image
    // out of it.
    if (images.size > 1) {
        Spacer(Modifier.height(9.dp))
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(images.drop(1)) { image ->
                EntryPhoto(image, Modifier.size(width = 142.dp, height = 94.dp))
            }
        }
    }
}

@Composable
private fun DetailText(item: ContentItem) {
    // The blank check runs on the cleaned text, so the heading and its spacing appear only when
    // something remains after cleanHtml.
    val text = cleanHtml(item.description)
    if (text.isBlank()) return
    Spacer(Modifier.height(18.dp))
    Text("À découvrir", color = Brand.navy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    Spacer(Modifier.height(8.dp))
    Text(text, color = Brand.ink, style = MaterialTheme.typography.bodyLarge)
}

@Composable
fun MerchantDetail(item: ContentItem, isFavorite: Boolean, onFavorite: () -> Unit) {
    // The context is read during composition because LocalContext.current can only be read from
    // composable code. The click lambdas below capture it.
    val context = LocalContext.current
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        DetailHero(item)
        Spacer(Modifier.height(16.dp))
        Text(cleanHtml(item.title), color = Brand.navy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(8.dp))
        // Null sectors become an empty list, which joins to an empty string, so the line then
        // shows no text.
        Text(item.sectors.orEmpty().joinToString(" · ") { cleanHtml(it.name) }, color = Brand.coral)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The favourite state is owned by the caller: this button only invokes onFavorite, and
            // the icon and label follow whatever isFavorite is passed back in.
            FilledTonalButton(onClick = onFavorite) {
                Icon(if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, null)
                Spacer(Modifier.width(6.dp)); Text(if (isFavorite) "En favoris" else "Favori")
            }
            OutlinedButton(onClick = { context.shareItem(item) }) { Icon(Icons.Filled.Share, null); Spacer(Modifier.width(6.dp)); Text("Partager") }
        }
        // A null contact skips the whole practical-information section, heading included.
        item.contact?.let { contact ->
            SectionHeading("Informations pratiques")
            // Each spacer sits inside its own condition, so a skipped line leaves no extra gap.
            if (!contact.address.isNullOrBlank()) { InfoLine(Icons.Filled.Place, contact.address); Spacer(Modifier.height(8.dp)) }
            if (!contact.hours.isNullOrBlank()) { InfoLine(Icons.Filled.Schedule, contact.hours); Spacer(Modifier.height(8.dp)) }
            if (!contact.area.isNullOrBlank()) { InfoLine(Icons.Filled.Explore, contact.area); Spacer(Modifier.height(8.dp)) }
            if (!contact.phone.isNullOrBlank()) {
                Button(onClick = { context.dialPhone(contact.phone) }, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Filled.Call, null); Spacer(Modifier.width(8.dp)); Text("Appeler")
                }
            }
            // Directions are offered when the contact has a location or, failing that, a non-blank
            // address.
            if (contact.hasLocation() || !contact.address.isNullOrBlank()) {
                OutlinedButton(onClick = { context.openDirections(item) }, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Filled.Place, null); Spacer(Modifier.width(8.dp)); Text("Itinéraire")
                }
            }
            // Pairs each label with its URL. A link button appears only for a non-blank URL, and
            // the label is reused in the button text, for example "Ouvrir Instagram".
            listOf("Site web" to contact.website, "Instagram" to contact.instagram, "Facebook" to contact.facebook).forEach { (label, url) ->
                if (!url.isNullOrBlank()) TextButton(onClick = { context.openSafeLink(url) }) { Icon(Icons.Filled.OpenInNew, null); Spacer(Modifier.width(8.dp)); Text("Ouvrir $label") }
            }
        }
        DetailText(item)
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
fun EventDetail(item: ContentItem, requestPermission: () -> Unit) {
    val context = LocalContext.current
    // Keyed on item.id, so the message resets to empty when a different event is shown. An empty
    // value means no status line is drawn.
    val status = remember(item.id) { mutableStateOf("") }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        DetailHero(item)
        Spacer(Modifier.height(16.dp))
        Text(cleanHtml(item.title), color = Brand.navy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(10.dp))
        InfoLine(Icons.Filled.Event, FrenchDates.dayLabel(item.event?.start))
        // Start and end hour labels are joined with an en dash after blanks are dropped. With only
        // a start there is no dash, and with neither the string is empty and the schedule line is
        // hidden.
        val hours = listOf(FrenchDates.hourLabel(item.event?.start), FrenchDates.hourLabel(item.event?.end)).filter { it.isNotBlank() }.joinToString(" – ")
        if (hours.isNotBlank()) { Spacer(Modifier.height(7.dp)); InfoLine(Icons.Filled.Schedule, hours) }
        val place = item.event?.place
        if (!place.isNullOrBlank()) { Spacer(Modifier.height(7.dp)); InfoLine(Icons.Filled.Place, place) }
        Spacer(Modifier.height(15.dp))
        // Enabled only when the start value parses through FrenchDates.fromApi, which is what the
        // calendar helper is given the item for.
        Button(
            onClick = { context.addEventToCalendar(item) },
            modifier = Modifier.fillMaxWidth(),
            enabled = FrenchDates.fromApi(item.event?.start) != null
        ) {
            Icon(Icons.Filled.Event, null); Spacer(Modifier.width(8.dp)); Text("Ajouter à l'agenda")
        }
        // The permission request comes first, then scheduling runs immediately in the same click.
        // An unparseable start or a false result from schedule both lead to the failure message.
        // The button is enabled only while FrenchDates.eventIsUpcoming holds.
        OutlinedButton(
            onClick = {
                requestPermission()
                val date = FrenchDates.fromApi(item.event?.start)
                val scheduled = date?.let { ReminderScheduler.schedule(context, item.id, cleanHtml(item.title), it.toInstant()) } ?: false
                status.value = if (scheduled) "Rappel programmé (la veille ou 1 h avant selon la date)." else "Impossible de programmer un rappel pour cette date."
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = FrenchDates.eventIsUpcoming(item)
        ) {
            Icon(Icons.Filled.NotificationsActive, null); Spacer(Modifier.width(8.dp)); Text("Me le rappeler")
        }
        // Shown only after a reminder attempt has set a message.
        if (status.value.isNotBlank()) Text(status.value, color = Brand.muted, style = MaterialTheme.typography.bodySmall)
        // The reservation button appears only for a non-blank reservation link.
        if (!item.event?.reservation.isNullOrBlank()) {
            OutlinedButton(onClick = { context.openSafeLink(item.event?.reservation) }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Filled.ConfirmationNumber, null); Spacer(Modifier.width(8.dp)); Text("Réserver")
            }
        }
        TextButton(onClick = { context.shareItem(item) }) { Icon(Icons.Filled.Share, null); Spacer(Modifier.width(8.dp)); Text("Partager") }
        DetailText(item)
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
fun OfferDetail(item: ContentItem) {
    val context = LocalContext.current
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        DetailHero(item)
        Spacer(Modifier.height(16.dp))
        // Only the label depends on offerIsActive, and both states use the same pill colours.
        Pill(if (FrenchDates.offerIsActive(item)) "BON PLAN ACTIF" else "OFFRE ARCHIVÉE", Brand.paleCoral, Brand.coral)
        Spacer(Modifier.height(8.dp))
        Text(cleanHtml(item.title), color = Brand.navy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        // A null offer skips the end date, the conditions and the code, and each of them is also
        // skipped when blank.
        item.offer?.let { offer ->
            if (!offer.end.isNullOrBlank()) { Spacer(Modifier.height(10.dp)); InfoLine(Icons.Filled.Schedule, "Fin de validité : ${FrenchDates.dayLabel(offer.end)}") }
            if (!offer.conditions.isNullOrBlank()) { SectionHeading("Conditions"); Text(offer.conditions) }
            if (!offer.code.isNullOrBlank()) { SectionHeading("Code de réduction"); Text(offer.code, color = Brand.coral, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) }
        }
        // Unlike the other two screens, the description here comes before the action buttons
        // rather than after them.
        DetailText(item)
        Spacer(Modifier.height(16.dp))
        // The button is disabled rather than hidden when the link is missing or blank, so the
        // layout stays the same either way.
        Button(
            onClick = { context.openSafeLink(item.link) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !item.link.isNullOrBlank()
        ) {
            Icon(Icons.Filled.LocalOffer, null); Spacer(Modifier.width(8.dp)); Text("J'y vais")
        }
        OutlinedButton(onClick = { context.shareItem(item) }, modifier = Modifier.fillMaxWidth()) {
            Icon(Icons.Filled.Share, null); Spacer(Modifier.width(8.dp)); Text("Partager")
        }
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
private fun InfoLine(icon: ImageVector, text: String) {
    // Top alignment keeps the icon level with the first line when the text wraps onto several
    // lines.
    Row(verticalAlignment = Alignment.Top) {
        Icon(icon, null, Modifier.size(20.dp), tint = Brand.blue)
        Spacer(Modifier.width(8.dp))
        Text(text, color = Brand.ink, style = MaterialTheme.typography.bodyMedium)
    }
}
