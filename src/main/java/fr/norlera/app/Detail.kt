package fr.norlera.app

import fr.norlera.app.model.ContentItem

// Contenu à afficher en détail, avec son type.
internal data class Detail(val type: DetailType, val item: ContentItem)
