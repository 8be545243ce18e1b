/*
 * Gson-read sector; absent "id" or "nom" leave 0 and an empty name.
 */
package fr.norlera.app.model

import com.google.gson.annotations.SerializedName

data class Sector(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("nom") val name: String = "",
    @SerializedName("slug") val slug: String? = null,
)
