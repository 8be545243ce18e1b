/*
 * Renders a searchable, filterable merchant directory with Jetpack Compose. DirectoryScreen holds
 * three pieces of local state: the search text, the selected sector and the favorites-only toggle.
 * From these it derives a sorted sector list and a filtered merchant list. It then shows the
 * filtered merchants as clickable cards, and tapping one passes that item to onMerchant. Both
 * derived lists are wrapped in remember keyed on their inputs, so they are rebuilt only when one
 * of those inputs changes.
 */
package fr.norlera.app.ui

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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.norlera.app.model.ContentItem
import java.util.Locale

@Composable
fun DirectoryScreen(
    commerces: List<ContentItem>,
    favorites: Set<Long>,
    onMerchant: (ContentItem) -> Unit
) {
    var search by remember { mutableStateOf("") }
    // "Tous" is the catch-all sector: it is always the first chip, and while it is selected the
    // sector filter accepts every merchant.
    var selectedSector by remember { mutableStateOf("Tous") }
    var onlyFavorites by remember { mutableStateOf(false) }

    // Sector names are HTML-cleaned, blanks are dropped, duplicates removed and the rest sorted.
    // For example, sectors Café, Bar, Café yield Tous, Bar, Café.
    val sectors = remember(commerces) {
        listOf("Tous") + commerces.flatMap { item ->
            item.sectors.orEmpty().map { cleanHtml(it.name) }
        }.filter { it.isNotBlank() }.distinct().sorted()
    }

    // All five inputs are keys; leaving one out would let the list go stale when that input
    // changes.
    val filtered = remember(commerces, favorites, search, selectedSector, onlyFavorites) {
        // A merchant is kept only when all three conditions hold. The search text must appear as
        // one substring of the space-joined title, summary, address and sector names, so a query
        // can also match across two adjacent fields.
        commerces.filter { item ->
            val haystack = listOf(
                cleanHtml(item.title),
                cleanHtml(item.summary),
                item.contact?.address.orEmpty(),
                item.sectors.orEmpty().joinToString(" ") { cleanHtml(it.name) }
            ).joinToString(" ").lowercase(Locale.FRANCE)
            // Both the query and the haystack are lowercased with Locale.FRANCE, which makes
            // matching case-insensitive. A whitespace-only search counts as blank and matches
            // everything.
            val q = search.trim().lowercase(Locale.FRANCE)
            (search.isBlank() || haystack.contains(q)) &&
                (selectedSector == "Tous" || item.sectors.orEmpty().any { cleanHtml(it.name) == selectedSector }) &&
                (!onlyFavorites || item.id in favorites)
        }
    }

    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp)) {
            PageHeading("Nos commerçants", "${commerces.size} adresses du collectif")
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                label = { Text("Rechercher par nom, secteur ou ville...") },
                leadingIcon = { Icon(Icons.Filled.Search, null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            )
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = onlyFavorites,
                    onClick = { onlyFavorites = !onlyFavorites },
                    label = { Text("Favoris") }
                )
                Text("${filtered.size} résultat(s)", color = Brand.muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 16.dp))
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Tapping a chip only sets the selection; choosing Tous is the way back to an
            // unfiltered list.
            items(sectors) { sector ->
                FilterChip(selected = selectedSector == sector, onClick = { selectedSector = sector }, label = { Text(sector) })
            }
        }
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // When nothing matches, this single item replaces the cards, because the items call
            // below then receives an empty list.
            if (filtered.isEmpty()) {
                item { EmptyMessage("Aucun résultat") }
            }
            // Keying by id keeps each card tied to its merchant while filtering reorders the list.
            // LazyColumn throws on duplicate keys, so ids must be unique within commerces.
            items(filtered, key = { it.id }) { item ->
                Card(
                    onClick = { onMerchant(item) },
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) { Box {
                    MerchantLogo(item)
                    // The text column is inset 84.dp from the start, and MerchantLogo is composed
                    // just before it inside the same card.
                    Column(Modifier.padding(start = 84.dp, top = 12.dp, end = 14.dp, bottom = 14.dp)) {
                        Text(cleanHtml(item.title), style = MaterialTheme.typography.titleMedium, maxLines = 2)
                        // Only the first sector is shown; a merchant with no sectors reads
                        // "Commerçant".
                        Text(item.sectors.orEmpty().firstOrNull()?.name?.let(::cleanHtml) ?: "Commerçant", color = Brand.muted, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(6.dp))
                        // Carriage returns and newlines in the address become spaces, so a "\r\n"
                        // turns into two spaces. If there is no contact or no address, the cleaned
                        // summary is shown instead.
                        Text(item.contact?.address?.replace("\r", " ")?.replace("\n", " ") ?: cleanHtml(item.summary), style = MaterialTheme.typography.bodySmall, maxLines = 3)
                    }
                } }
            }
        }
    }
}

/** The merchant's image in the card's first 84.dp, beside the text column. */
@Composable
private fun MerchantLogo(item: ContentItem) {
    EntryPhoto(item.image, Modifier.padding(start = 12.dp, top = 12.dp).size(60.dp))
}
