/*
 * Reads the association's three rubrics from its content API, page after page, off the main
 * thread. Each good read is kept on the device as JSON; when the API cannot be reached or answers
 * with an error, the kept copy is returned instead, marked fromCache.
 */
package fr.norlera.app.api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import fr.norlera.app.R
import fr.norlera.app.model.ApiPage
import fr.norlera.app.model.ContentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** One rubric's items; fromCache is true when they come from the copy kept on the device. */
data class ContentResult(val items: List<ContentItem>, val fromCache: Boolean)

class ContentRepository(private val context: Context) {
    private val gson = Gson()
    private val baseUrl = context.getString(R.string.api_base_url)

    suspend fun commerces() = load("commerces")
    suspend fun evenements() = load("evenements")
    suspend fun offres() = load("offres")

    private suspend fun load(rubric: String): ContentResult = withContext(Dispatchers.IO) {
        val kept = File(context.filesDir, "contenus-$rubric.json")
        try {
            val items = fetchAll(rubric)
            kept.writeText(gson.toJson(ApiPage(rubric = rubric, total = items.size, items = items)))
            ContentResult(items, fromCache = false)
        } catch (e: Exception) {
            if (e !is IOException && e !is JsonParseException) throw e
            // With nothing kept, the list is empty and not marked as a cached copy.
            if (!kept.exists()) return@withContext ContentResult(emptyList(), fromCache = false)
            ContentResult(gson.fromJson(kept.readText(), ApiPage::class.java).items, fromCache = true)
        }
    }

    private fun fetchAll(rubric: String): List<ContentItem> {
        val items = mutableListOf<ContentItem>()
        var page = 1
        do {
            val connection = URL("$baseUrl$rubric?page=$page").openConnection() as HttpURLConnection
            val body = try {
                connection.connectTimeout = 10_000
                connection.readTimeout = 15_000
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode} pour $rubric")
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val apiPage = gson.fromJson(body, ApiPage::class.java) ?: throw IOException("Réponse vide pour $rubric")
            items += apiPage.items
        } while (page++ < apiPage.totalPages)
        return items
    }
}
