/*
 * Shows the merchants that have a location as tappable markers on an osmdroid map, under a heading
 * that gives their count. The filtered list is remembered per input list, and the MapView is built
 * once per context and detached on dispose. AndroidView's update block redraws the markers from
 * the filtered list each time it runs, and each marker passes its tap to onMerchant.
 */
package fr.norlera.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fr.norlera.app.model.ContentItem
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

// Carte des commerces : tuiles OpenStreetMap via osmdroid.
// Chaque commerce géolocalisé devient un marqueur ; un tap ouvre sa fiche.
@Composable
fun MapScreen(commerces: List<ContentItem>, onMerchant: (ContentItem) -> Unit) {
    val context = LocalContext.current
    // Recomputed only when a different commerces list is passed in; both the heading count and the
    // markers use this result.
    val commercesGeoloc = remember(commerces) {
        commerces.filter { it.contact?.hasLocation() == true }
    }

    // Keyed on context, so recompositions reuse the same MapView with its zoom, centre and
    // overlays.
    val mapView = remember(context) {
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            controller.setZoom(13.5)
            controller.setCenter(GeoPoint(43.1340, 6.2350))
        }
    }

    // Keyed on that same instance, so the map is detached when it leaves composition or is
    // replaced.
    DisposableEffect(mapView) {
        onDispose { mapView.onDetach() }
    }

    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
            PageHeading("Carte des commerces", "${commercesGeoloc.size} commerces localisés")
        }
        // update removes the earlier Marker overlays before adding new ones, otherwise each run
        // would stack duplicate markers; filterIsInstance builds a separate list, so removing from
        // overlays does not disturb the loop.
        AndroidView(
            factory = { mapView },
            modifier = Modifier.weight(1f).fillMaxWidth(),
            update = { map ->
                map.overlays.filterIsInstance<Marker>().forEach { map.overlays.remove(it) }
                commercesGeoloc.forEach { item ->
                    val c = item.contact ?: return@forEach
                    // The compiler cannot see the earlier filter, so the nullable coordinates are
                    // still checked and items without them are skipped.
                    val lat = c.latitude ?: return@forEach
                    val lng = c.longitude ?: return@forEach
                    val marker = Marker(map).apply {
                        position = GeoPoint(lat, lng)
                        title = cleanHtml(item.title)
                        snippet = c.address
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        // Returning true marks the tap as handled by this listener.
                        setOnMarkerClickListener { _, _ -> onMerchant(item); true }
                    }
                    map.overlays.add(marker)
                }
                map.invalidate()
            },
        )
        Text(
            "© OpenStreetMap contributors · Données de Vitrine Exemple",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            color = Brand.muted,
            style = MaterialTheme.typography.labelSmall,
        )
        // Shown below the attribution while the map stays visible at its default centre and zoom.
        if (commercesGeoloc.isEmpty()) EmptyMessage("Aucun commerce géolocalisé pour le moment.")
    }
}
