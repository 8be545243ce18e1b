/*
 * Immutable snapshot holding a loading flag, three ContentItem lists, offline and error status, an
 * optional last-update time in milliseconds, and favorite Long values.
 */
package fr.norlera.app

import fr.norlera.app.model.ContentItem

data class HomeState(
    val loading: Boolean = true,
    val commerces: List<ContentItem> = emptyList(),
    val evenements: List<ContentItem> = emptyList(),
    val bonsPlans: List<ContentItem> = emptyList(),
    val offline: Boolean = false,
    val error: String? = null,
    val lastUpdateMs: Long? = null,
    val favorites: Set<Long> = emptySet(),
)
