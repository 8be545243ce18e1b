/*
 * Activity whose entire UI is the LaLondeApp composable, installed with Compose's setContent after
 * the base onCreate has run.
 */
package fr.norlera.app

import android.Manifest
import android.os.Build
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.norlera.app.ui.Brand
import fr.norlera.app.ui.CalendarScreen
import fr.norlera.app.ui.DirectoryScreen
import fr.norlera.app.ui.EventDetail
import fr.norlera.app.ui.HomeScreen
import fr.norlera.app.ui.MapScreen
import fr.norlera.app.ui.MerchantDetail
import fr.norlera.app.ui.OfferDetail
import fr.norlera.app.ui.OffersScreen
import fr.norlera.app.ui.SettingsScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LaLondeApp()
        }
    }
}

/*
 * Root Compose screen of the app: it collects the view model's state and keeps navigation purely
 * in local state (selected tab, open detail, settings flag). The content area picks what to show
 * by priority: an open detail first, then settings, otherwise the selected tab's screen. The top
 * bar swaps refresh/settings actions for a back arrow, and the bottom bar is hidden, whenever a
 * detail or settings is open. Event details and settings can ask for the notification permission
 * through one launcher shared across the screen.
 */
@Composable
private fun LaLondeApp(model: MainViewModel = viewModel()) {
    // Delegated read of the model's state, so every new emission recomposes this whole tree.
    val uiState by model.state.collectAsState()
    // Navigation state lives in remember, not rememberSaveable, so it survives recomposition but
    // resets to the home tab with nothing open if the activity is recreated.
    var selectedTab by remember { mutableStateOf(Tab.HOME) }
    var detail by remember { mutableStateOf<Detail?>(null) }
    var showSettings by remember { mutableStateOf(false) }
    // The result callback is empty: a grant or denial changes nothing on screen, and the request
    // is simply fired.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Details are opened only from tab screens, which are not shown while settings is open, so at
    // most one of the two is ever set.
    val canGoBack = detail != null || showSettings

    // Back closes an open detail first, then the settings screen.
    BackHandler(enabled = canGoBack) {
        if (detail != null) detail = null else showSettings = false
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                navigationIcon = {
                    if (detail != null || showSettings) {
                        // Same closing order as the back handler; if one changes, change the other
                        // so both paths agree.
                        IconButton(onClick = { if (detail != null) detail = null else showSettings = false }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                },
                actions = {
                    if (detail == null && !showSettings) {
                        IconButton(onClick = model::refresh) { Icon(Icons.Default.Refresh, contentDescription = null) }
                        IconButton(onClick = { showSettings = true }) { Icon(Icons.Default.Settings, contentDescription = null) }
                    }
                },
                title = { Text("Centre-ville", style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Brand.cream),
            )
        },
        bottomBar = {
            if (detail == null && !showSettings) {
                // The bar only exists on tab screens, so the selected tab cannot change while a
                // detail or settings covers it.
                NavigationBar(containerColor = Brand.white, tonalElevation = 4.dp) {
                    // Bar item order follows the declaration order of Tab's entries.
                    Tab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = selectedTab == tab,
                            onClick = { selectedTab = tab },
                            icon = {
                                Icon(
                                    when (tab) {
                                        // This when is used as a value and must be exhaustive, so
                                        // a new Tab entry will not compile until it gets an icon
                                        // here.
                                        Tab.HOME -> Icons.Default.Home
                                        Tab.EVENTS -> Icons.Default.Event
                                        Tab.OFFERS -> Icons.Default.LocalOffer
                                        Tab.MERCHANTS -> Icons.Default.Storefront
                                        Tab.MAP -> Icons.Default.Map
                                    },
                                    contentDescription = null,
                                )
                            },
                            label = { Text(tab.title, style = MaterialTheme.typography.labelSmall) },
                            alwaysShowLabel = true,
                        )
                    }
                }
            }
        },
        containerColor = Brand.cream,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The offline banner waits until loading ends, so it does not flash during a refresh;
            // it can stack with the error banner below.
            if (uiState.offline && !uiState.loading) Surface(color = Brand.paleCoral) {
                Text("Hors ligne : derniers contenus disponibles", Modifier.fillMaxWidth().padding(12.dp), color = Brand.ink)
            }
            // Like the offline banner, an error is hidden while a load is running and shown again
            // once it finishes, if still set.
            uiState.error?.takeIf { !uiState.loading }?.let {
                Surface(color = Brand.paleCoral) {
                    Text(it, Modifier.fillMaxWidth().padding(12.dp), color = Brand.coral)
                }
            }
            if (uiState.loading) LinearProgressIndicator(Modifier.fillMaxWidth())

            // Copied into a plain local because a delegated var cannot be smart-cast to non-null.
            val selected = detail
            if (selected != null) {
                when (selected.type) {
                    // Favourite status is read from the model at composition; the toggle lambda
                    // passes the same id back to it.
                    DetailType.MERCHANT -> MerchantDetail(selected.item, model.isFavorite(selected.item.id), { model.toggleFavorite(selected.item.id) })
                    DetailType.EVENT -> EventDetail(selected.item) { requestNotificationPermission(launcher) }
                    DetailType.OFFER -> OfferDetail(selected.item)
                }
            } else if (showSettings) {
                SettingsScreen { requestNotificationPermission(launcher) }
            } else when (selectedTab) {
                // HomeScreen's three callbacks open, in order, an event, an offer and a merchant
                // detail.
                Tab.HOME -> HomeScreen(uiState, { detail = Detail(DetailType.EVENT, it) }, { detail = Detail(DetailType.OFFER, it) }, { detail = Detail(DetailType.MERCHANT, it) })
                Tab.EVENTS -> CalendarScreen(uiState.evenements) { detail = Detail(DetailType.EVENT, it) }
                Tab.OFFERS -> OffersScreen(uiState.bonsPlans) { detail = Detail(DetailType.OFFER, it) }
                // Both the directory and the map open the same merchant detail, so favourites work
                // the same from either.
                Tab.MERCHANTS -> DirectoryScreen(uiState.commerces, uiState.favorites) { detail = Detail(DetailType.MERCHANT, it) }
                Tab.MAP -> MapScreen(uiState.commerces) { detail = Detail(DetailType.MERCHANT, it) }
            }
        }
    }
}

private fun requestNotificationPermission(launcher: ManagedActivityResultLauncher<String, Boolean>) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33; on older devices the call does
    // nothing and no dialog appears.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
