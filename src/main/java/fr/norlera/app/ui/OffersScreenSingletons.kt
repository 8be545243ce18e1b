/*
 * Holds the offers screen's heading, section title, see-all label and empty-list message as
 * composable lambdas created once, so the screen reuses the same instances on every recomposition.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object OffersScreenSingletons {
    val offersHeadingLambda: @Composable LazyItemScope.() -> Unit = {
    PageHeading(
            "Bons plans",
            "Des avantages chez les commerçants de La Londe",
        )
}
    val currentOffersTitleLambda: @Composable () -> Unit = {
    Text("Offres en cours")
}
    val seeAllLambda: @Composable () -> Unit = {
    Text("Tout voir")
}
    val noOffersMessageLambda: @Composable LazyItemScope.() -> Unit = {
    EmptyMessage("Aucune offre disponible pour le moment.")
}
}
