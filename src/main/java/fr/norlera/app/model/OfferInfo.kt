/*
 * Gson maps the French JSON keys onto these fields, and absent keys leave them null, which
 * FrenchDates reads as open dates.
 */
package fr.norlera.app.model

import com.google.gson.annotations.SerializedName

data class OfferInfo(
    @SerializedName("debut") val start: String? = null,
    @SerializedName("fin") val end: String? = null,
    @SerializedName("commerce_id") val commerceId: Long? = null,
    @SerializedName("conditions") val conditions: String? = null,
    @SerializedName("code") val code: String? = null,
)
