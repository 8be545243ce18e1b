/*
 * Renders the "Bons plans" tab: a heading, two filter chips on one flag, then one card per offer.
 * By default only the offers that FrenchDates.offerIsActive keeps are listed; "Tout voir" lists
 * all of them. Tapping a card hands the item to onOffer.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.norlera.app.model.ContentItem
import fr.norlera.app.model.FrenchDates

@Composable
fun OffersScreen(offers: List<ContentItem>, onOffer: (ContentItem) -> Unit) {
    // false: only the active offers; true: all of them, expired and future ones included.
    var showAll by remember { mutableStateOf(false) }
    val visible = if (showAll) offers else offers.filter { FrenchDates.offerIsActive(it) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(content = OffersScreenSingletons.offersHeadingLambda)
        // Both chips read and write the single flag, so exactly one is selected at any time.
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = !showAll, onClick = { showAll = false }, label = OffersScreenSingletons.currentOffersTitleLambda)
                FilterChip(selected = showAll, onClick = { showAll = true }, label = OffersScreenSingletons.seeAllLambda)
            }
        }
        if (visible.isEmpty()) item(content = OffersScreenSingletons.noOffersMessageLambda)
        items(visible, key = { it.id }) { item ->
            OfferCard(item) { onOffer(item) }
        }
    }
}
