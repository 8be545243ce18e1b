/*
 * Turns ContentItem data into outgoing intents and Compose cards for the app's screens. The
 * Context extensions launch the browser, dialer, maps, calendar or share sheet. Each returns
 * silently on blank input and wraps startActivity in runCatching, so a device with no matching app
 * leaves the screen unchanged instead of throwing. cleanHtml is the common step: titles, summaries
 * and sector names pass through it before reaching a Text or an intent extra. The cards share one
 * layout (white rounded Card, EntryPhoto, text column) and take their date labels and active or
 * upcoming state from FrenchDates.
 */
package fr.norlera.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.text.Html
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import fr.norlera.app.model.ContentItem
import fr.norlera.app.model.FrenchDates

/**
 * Converts an HTML fragment to plain text, so "<b>Café &amp; Co</b>" becomes "Café & Co". Null,
 * empty or whitespace-only input returns "" without calling Html. Trimming removes the leading and
 * trailing whitespace or newlines that block tags can leave after conversion.
 */
fun cleanHtml(value: String?): String {
    if (value.isNullOrBlank()) return ""
    return Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT).toString().trim()
}

/**
 * Launches a link only when its scheme is exactly "http" or "https". Any other scheme, or a string
 * whose parse throws, is ignored.
 */
fun Context.openSafeLink(value: String?) {
    if (value.isNullOrBlank()) return
    val uri = runCatching { Uri.parse(value.trim()) }.getOrNull() ?: return
    if (uri.scheme == "https" || uri.scheme == "http") {
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }
}

/**
 * Keeps only digits and plus signs, so "+33 (0)5 56 12 34 56" becomes "+330556123456". ACTION_DIAL
 * only pre-fills the dialer and does not place the call.
 */
fun Context.dialPhone(value: String?) {
    if (value.isNullOrBlank()) return
    val digits = value.replace(Regex("[^0-9+]"), "")
    // Text with no digits, such as "n/c", strips to empty and opens nothing.
    if (digits.isEmpty()) return
    runCatching {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$digits")))
    }
}

fun Context.openDirections(item: ContentItem) {
    // Coordinates win only when both are present. If latitude is set but longitude is null, the
    // let yields null and the elvis falls back to the address. Latitude 44.84 with longitude -0.58
    // gives "44.84,-0.58".
    val destination = item.contact?.latitude?.let { lat ->
        val lon = item.contact.longitude ?: return@let null
        "$lat,$lon"
    } ?: item.contact?.address.orEmpty()
    // Neither coordinates nor an address means there is nowhere to navigate, so nothing is
    // launched.
    if (destination.isBlank()) return
    // The whole query, with the cleaned title appended in parentheses as a label, is encoded. This
    // lets spaces, commas and parentheses survive inside the geo URI, e.g. "44.84,-0.58
    // (Boulangerie)".
    val uri = Uri.parse("geo:0,0?q=${Uri.encode("$destination (${cleanHtml(item.title)})")}")
    runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
}

fun Context.addEventToCalendar(item: ContentItem) {
    // Without a parsable start date no insert screen opens. A missing or unparsable end falls back
    // to start plus two hours, so an 18:00 start ends at 20:00.
    val start = FrenchDates.fromApi(item.event?.start) ?: return
    val end = FrenchDates.fromApi(item.event?.end) ?: start.plusHours(2)
    // Begin and end are passed as epoch milliseconds. The calendar app shows a prefilled form and
    // the user confirms the insert.
    val intent = Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.Events.TITLE, cleanHtml(item.title))
        .putExtra(CalendarContract.Events.EVENT_LOCATION, item.event?.place.orEmpty())
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.toInstant().toEpochMilli())
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.toInstant().toEpochMilli())
        .putExtra(CalendarContract.Events.DESCRIPTION, cleanHtml(item.summary))
    runCatching { startActivity(intent) }
}

fun Context.shareItem(item: ContentItem) {
    // Shared text is the cleaned title, a newline, then the link. A null link leaves the second
    // line empty.
    val text = buildString {
        append(cleanHtml(item.title))
        appendLine()
        append(item.link.orEmpty())
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    runCatching { startActivity(Intent.createChooser(intent, "Partager")) }
}

/**
 * The light-blue rounded background stays visible behind the image while it loads or if loading
 * fails. A blank URI shows a placeholder icon and makes no request. The caller's modifier sets the
 * size, and Crop fills that box.
 */
@Composable
fun EntryPhoto(uri: String?, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(Brand.lightBlue, RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center,
    ) {
        if (uri.isNullOrBlank()) {
            Icon(Icons.Default.BrokenImage, contentDescription = null, tint = Brand.muted)
        } else {
            AsyncImage(
                model = uri,
                contentDescription = "Photographie",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

@Composable
fun Pill(text: String, bg: Color = Brand.lightBlue, ink: Color = Brand.navy) {
    Box(
        modifier = Modifier
            .background(bg, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(text = text, color = ink, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun PageHeading(title: String, subtitle: String? = null, modifier: Modifier = Modifier) {
    Column(
        modifier
            .padding(bottom = 14.dp),
    ) {
        Text(
            title,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = Brand.navy,
        )
        // The spacer sits inside this check so that a missing subtitle leaves no gap under the
        // title.
        if (!subtitle.isNullOrBlank()) {
            Spacer(Modifier.height(5.dp))
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = Brand.muted)
        }
    }
}

@Composable
fun SectionHeading(title: String, subtitle: String? = null) {
    // Fixed top and bottom padding set the spacing between consecutive sections. Unlike
    // PageHeading, it takes no modifier.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 22.dp, bottom = 10.dp),
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = Brand.navy,
        )
        if (!subtitle.isNullOrBlank()) {
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = Brand.muted)
        }
    }
}

@Composable
fun MerchantCard(item: ContentItem, onTap: () -> Unit, modifier: Modifier = Modifier) {
    Card(
        onClick = onTap,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Brand.white),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            EntryPhoto(item.image, Modifier.size(100.dp))
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column whatever width remains after the fixed 100 dp photo
            // and the spacer.
            Column(Modifier.weight(1f)) {
                Text(
                    text = cleanHtml(item.title),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(4.dp))
                // Sector names are cleaned and joined with " · ". A null sector list gives an
                // empty string rather than failing.
                Text(
                    text = item.sectors.orEmpty().joinToString(" · ") { cleanHtml(it.name) },
                    maxLines = 2,
                    color = Brand.coral,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(6.dp))
                // The address row, icon included, appears only for a non-blank address.
                item.contact?.address?.takeIf { it.isNotBlank() }?.let { address ->
                    Row(verticalAlignment = Alignment.Top) {
                        Icon(Icons.Default.Place, contentDescription = null, tint = Brand.muted, modifier = Modifier.size(15.dp))
                        Spacer(Modifier.width(3.dp))
                        Text(address, fontSize = 12.sp, color = Brand.muted, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

@Composable
fun EventCard(item: ContentItem, onTap: () -> Unit, modifier: Modifier = Modifier) {
    Card(
        onClick = onTap,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Brand.white),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            EntryPhoto(item.image, Modifier.size(width = 108.dp, height = 118.dp))
            Spacer(Modifier.width(13.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    FrenchDates.dayLabel(item.event?.start),
                    color = Brand.coral,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    cleanHtml(item.title),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(6.dp))
                // Blank hour or place parts are dropped before joining, so no stray separator
                // appears. For example, a missing hour leaves just the place.
                Text(
                    listOfNotNull(
                        FrenchDates.hourLabel(item.event?.start).takeIf { it.isNotBlank() },
                        item.event?.place?.takeIf { it.isNotBlank() },
                    ).joinToString(" · "),
                    color = Brand.muted,
                    fontSize = 12.sp,
                )
                // Past events stay listed but carry a muted "Événement passé" badge.
                if (!FrenchDates.eventIsUpcoming(item)) {
                    Spacer(Modifier.height(7.dp))
                    Pill("Événement passé", Brand.cream, Brand.muted)
                }
            }
        }
    }
}

@Composable
fun OfferCard(item: ContentItem, onTap: () -> Unit) {
    Card(
        onClick = onTap,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Brand.white),
    ) {
        Column {
            // Unlike the other cards, an offer without an image gets no placeholder; the photo
            // band is omitted entirely.
            if (!item.image.isNullOrBlank()) {
                EntryPhoto(item.image, Modifier
                    .fillMaxWidth()
                    .height(160.dp))
            }
            Column(Modifier.padding(16.dp)) {
                // The badge text follows FrenchDates.offerIsActive, switching between "BON PLAN"
                // and "ARCHIVÉ".
                Pill(
                    text = if (FrenchDates.offerIsActive(item)) "BON PLAN" else "ARCHIVÉ",
                    bg = Brand.paleCoral,
                    ink = Brand.coral,
                )
                Spacer(Modifier.height(8.dp))
                Text(cleanHtml(item.title), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text(
                    cleanHtml(item.summary),
                    color = Brand.muted,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                // The "Jusqu'au" line appears only when the offer has a non-null end, which is
                // passed raw to dayLabel for formatting.
                item.offer?.end?.let {
                    Text("Jusqu'au ${FrenchDates.dayLabel(it)}", color = Brand.coral, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
fun EmptyMessage(text: String) {
    // Centred, padded, muted text for screens whose list has nothing to show.
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text, color = Brand.muted)
    }
}
