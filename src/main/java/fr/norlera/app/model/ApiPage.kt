/*
 * Holds one page of content items, with paging counts, decoded by Gson from the JSON keys named in
 * SerializedName.
 */
package fr.norlera.app.model

import com.google.gson.annotations.SerializedName

data class ApiPage(
    @SerializedName("rubrique") val rubric: String = "",
    @SerializedName("page") val page: Int = 1,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("total_pages") val totalPages: Int = 1,
    @SerializedName("elements") val items: List<ContentItem> = emptyList()
)
