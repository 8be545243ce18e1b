/*
 * Keeps the button contents of the detail screens as RowScope lambdas, which matches the content
 * parameter of Material 3 buttons. Each one lays out an icon, a spacer and a French label from
 * left to right. Because they are fields of a single object, they are created once, so the buttons
 * receive an identical lambda across recompositions.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object DetailScreensSingletons {
    /**
     * The icons here pass null as their content description because the label beside them already
     * names the action, so accessibility services read only the text.
     */
    val shareOutlinedButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Share, null)
    Spacer(Modifier.width(6.dp))
    Text("Partager")
}
    val callButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Phone, null)
    Spacer(Modifier.width(8.dp))
    Text("Appeler le commerce")
}
    val directionsButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Directions, null)
    Spacer(Modifier.width(8.dp))
    Text("Itinéraire")
}
    val addToCalendarButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.CalendarMonth, null)
    Spacer(Modifier.width(8.dp))
    Text("Ajouter à mon calendrier")
}
    val reminderButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.NotificationsActive, null)
    Spacer(Modifier.width(8.dp))
    Text("Me rappeler cet événement")
}
    /**
     * Uses the same OpenInNew icon as websiteDealButtonLambda, so only the label tells the two
     * apart.
     */
    val infoButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.OpenInNew, null)
    Spacer(Modifier.width(8.dp))
    Text("Informations / réservation")
}
    val shareEventButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Share, null)
    Spacer(Modifier.width(6.dp))
    Text("Partager l'événement")
}
    val websiteDealButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.OpenInNew, null)
    Spacer(Modifier.width(8.dp))
    Text("Consulter le bon plan sur le site")
}
    val shareDealButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Share, null)
    Spacer(Modifier.width(8.dp))
    Text("Partager le bon plan")
}
}
