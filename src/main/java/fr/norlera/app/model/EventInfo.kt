/*
 * Carries an event's optional start, end, place and reservation details, each kept as a plain
 * string.
 */
package fr.norlera.app.model

import com.google.gson.annotations.SerializedName

data class EventInfo(
    @SerializedName("debut") val start: String? = null,
    @SerializedName("fin") val end: String? = null,
    @SerializedName("lieu") val place: String? = null,
    @SerializedName("reservation") val reservation: String? = null
)
