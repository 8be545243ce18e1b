/*
 * Holds an item's optional contact and location details, and checks whether it carries map
 * coordinates that can be used.
 */
package fr.norlera.app.model

import com.google.gson.annotations.SerializedName

data class Contact(
    @SerializedName("adresse") val address: String? = null,
    @SerializedName("telephone") val phone: String? = null,
    @SerializedName("site_web") val website: String? = null,
    @SerializedName("instagram") val instagram: String? = null,
    @SerializedName("facebook") val facebook: String? = null,
    @SerializedName("horaires") val hours: String? = null,
    @SerializedName("zone") val area: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null
) {
    /**
     * Returns false when either coordinate is null or out of range; for example, latitude 48.8
     * with longitude 200.0 fails the longitude bound.
     */
    fun hasLocation(): Boolean {
        val latitude = latitude ?: return false
        val longitude = longitude ?: return false
        return latitude in -90.0..90.0 && longitude in -180.0..180.0
    }
}
