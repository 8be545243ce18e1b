/*
 * Keeps the home screen's content and favourites in one observable state. Creation triggers a
 * first load of merchants, events and offers, fetched in parallel from the repository and merged
 * into a single state update. Favourite ids are saved in private shared preferences as a
 * comma-separated string and read back when the state is built.
 */
package fr.norlera.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.norlera.app.api.ContentRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ContentRepository(application)
    private val prefs = application.getSharedPreferences("lalonde_prefs", Context.MODE_PRIVATE)
    private val _state = MutableStateFlow(HomeState(favorites = readFavorites()))
    val state: StateFlow<HomeState> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        // Returns early only while a load is running and an earlier update time exists, so a call
        // before the first update finishes is not blocked.
        if (_state.value.loading && _state.value.lastUpdateMs != null) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Load the three content lists in parallel
            val results = coroutineScope {
                val commerces = async { repository.commerces() }
                val events = async { repository.evenements() }
                val offers = async { repository.offres() }
                Triple(commerces.await(), events.await(), offers.await())
            }
            // The error message is set only when all three lists come back empty; one non-empty
            // list clears it.
            val empty = results.first.items.isEmpty() && results.second.items.isEmpty() && results.third.items.isEmpty()
            _state.value = _state.value.copy(
                loading = false,
                commerces = results.first.items.sortedBy { it.title.lowercase() },
                evenements = results.second.items,
                bonsPlans = results.third.items,
                offline = results.first.fromCache || results.second.fromCache || results.third.fromCache,
                error = if (empty) "Impossible de charger les contenus. Vérifiez la connexion Internet." else null,
                lastUpdateMs = System.currentTimeMillis()
            )
        }
    }

    fun isFavorite(id: Long) = id in _state.value.favorites
    fun toggleFavorite(id: Long) {
        val next = _state.value.favorites.toMutableSet()
        // `add` returns false when the id is already present, so the same call either adds or
        // removes it.
        if (!next.add(id)) next.remove(id)
        prefs.edit().putString("favorites", next.joinToString(",")).apply()
        _state.value = _state.value.copy(favorites = next)
    }
    /**
     * Ids are parsed back from the comma-joined string, and pieces that are not numbers are
     * dropped: "3,,x,7" gives {3, 7}.
     */
    private fun readFavorites(): Set<Long> = prefs.getString("favorites", "")
        .orEmpty().split(",").mapNotNull { it.toLongOrNull() }.toSet()
}
