/*
 * Represents one content entry from an API page, with Gson mapping the JSON keys onto properties
 * and nested sector, contact, event and offer objects.
 */
package fr.norlera.app.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and title are declared non-null with defaults; every other property is nullable and
 * defaults to null.
 */
data class ContentItem(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("titre") val title: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("resume") val summary: String? = null,
    @SerializedName("lien") val link: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("date_publication") val publicationDate: String? = null,
    @SerializedName("date_modification") val modificationDate: String? = null,
    @SerializedName("secteurs") val sectors: List<Sector>? = null,
    @SerializedName("coordonnees") val contact: Contact? = null,
    @SerializedName("galerie") val gallery: List<String>? = null,
    @SerializedName("evenement") val event: EventInfo? = null,
    @SerializedName("offre") val offer: OfferInfo? = null
)
