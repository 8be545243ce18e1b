/*
 * Holds the directory screen's fixed hint, icon, favourites label and empty-result list item as
 * composable lambdas that are created once and reused across recompositions.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object DirectoryScreenSingletons {
    val searchHintLambda: @Composable () -> Unit = {
    Text("Rechercher un commerce")
}
    /**
     * A decorative icon with no content description, so accessibility services skip it.
     */
    val searchIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
}
    val favoritesLabelLambda: @Composable () -> Unit = {
    Text("♡ Favoris")
}
    val noResultsMessageLambda: @Composable LazyItemScope.() -> Unit = {
    EmptyMessage("Aucun commerce ne correspond à la recherche.")
}
}
