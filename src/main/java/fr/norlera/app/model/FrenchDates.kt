/*
 * Parses ISO-8601 timestamps with offsets from the API and turns them into Europe/Paris French
 * labels and into upcoming or active checks for content items. Every string goes through fromApi,
 * so a null, blank or unparsable value always becomes null, then a fallback label or false.
 */
package fr.norlera.app.model

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Format de dates "à la française" : "samedi 16 mai 2026", "19h00", "mai 2026".
 * Toujours le fuseau Europe/Paris.
 */
object FrenchDates {
    val zone: ZoneId = ZoneId.of("Europe/Paris")
    private val locale = Locale.FRANCE

    private val dayFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", locale)
    private val hourFormatter = DateTimeFormatter.ofPattern("HH'h'mm", locale)
    private val monthFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", locale)

    fun fromApi(raw: String?): OffsetDateTime? {
        if (raw.isNullOrBlank()) return null
        return try {
            // Date ISO avec décalage, ex. "2026-05-16T07:42:00+00:00"
            OffsetDateTime.parse(raw)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Converting to Paris before taking the date matters: "2026-05-16T23:30:00+00:00" is 01:30 on
     * 17 May in summer (+02:00), so the day is 17 May.
     */
    fun day(raw: String?): LocalDate? = fromApi(raw)?.atZoneSameInstant(zone)?.toLocalDate()

    /** "samedi 16 mai 2026" */
    fun dayLabel(raw: String?): String {
        val d: ZonedDateTime = fromApi(raw)?.atZoneSameInstant(zone) ?: return "Date à confirmer"
        // French weekday names are lower case, so only the first letter is raised, giving "Samedi
        // 16 mai 2026".
        return d.format(dayFormatter).replaceFirstChar { it.titlecase(locale) }
    }

    /** "19h00" */
    fun hourLabel(raw: String?): String {
        val d: ZonedDateTime = fromApi(raw)?.atZoneSameInstant(zone) ?: return ""
        return d.format(hourFormatter)
    }

    /** "mai 2026" */
    fun monthLabel(day: LocalDate): String =
        day.format(monthFormatter).replaceFirstChar { it.titlecase(locale) }

    fun eventIsUpcoming(item: ContentItem): Boolean {
        // A missing or unparsable end falls back to the start, and with neither the event counts
        // as past.
        val end = fromApi(item.event?.end) ?: fromApi(item.event?.start) ?: return false
        return end.toInstant().isAfter(Instant.now())
    }

    fun offerIsActive(item: ContentItem): Boolean {
        val now = Instant.now()
        val start = fromApi(item.offer?.start)?.toInstant()
        val end = fromApi(item.offer?.end)?.toInstant()
        // Missing bounds are open, so an offer with no dates is active.
        if (start != null && start.isAfter(now)) return false
        if (end != null && end.isBefore(now)) return false
        return true
    }
}
