/*
 * Decides whether a festival is running by reading a JSON array of festival entries from app
 * assets and comparing the current local time with each entry's start and end. The check runs once
 * at construction and again on every isFestivalActive call, updating two shared fields.
 * getFestivalDaysRemaining only reads the count from the last check, so calling isFestivalActive
 * first keeps it current. The first entry that matches wins.
 */
package com.renrolor.game.domain.event

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import timber.log.Timber

@Singleton
class FestivalManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private var festivalActive = false
    private var daysRemaining: Long = 0

    init {
        checkFestivalStatus()
    }

    /**
     * Reading the asset again here lets the result change as the clock passes an entry's start or
     * end while the singleton stays alive.
     */
    fun isFestivalActive(): Boolean {
        // re-evaluated on every access
        checkFestivalStatus()
        return festivalActive
    }

    /**
     * returns total amount of days remaining until festival concludes.
     */
    fun getFestivalDaysRemaining(): Int {
        return daysRemaining.toInt()
    }

    private fun checkFestivalStatus() {
        try {
            // A missing or unreadable asset returns early, leaving the status from the previous
            // check in place.
            val jsonString = loadJsonFromAssets("content/festivals.json") ?: return
            val jsonArray = JSONArray(jsonString)
            val now = LocalDateTime.now()
            val formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

            for (i in 0 until jsonArray.length()) {
                val festival = jsonArray.getJSONObject(i)
                val startStr = festival.getString("startDate")
                val endStr = festival.getString("endDate")

                val start = LocalDateTime.parse(startStr, formatter)
                val end = LocalDateTime.parse(endStr, formatter)

                // Both bounds are exclusive, so a moment exactly at an entry's start or end does
                // not count as active.
                if (now.isAfter(start) && now.isBefore(end)) {
                    festivalActive = true
                    // calculate total days until finish
                    daysRemaining = ChronoUnit.DAYS.between(now, end) + 1
                    Timber.d("Festival active: ${festival.getString("title")}. Days remaining: $daysRemaining")
                    return
                }
            }
            
            festivalActive = false
            daysRemaining = 0
        } catch (e: Exception) {
            Timber.e(e, "FestivalManager failed to evaluate calendar dates.")
            festivalActive = false
        }
    }

    private fun loadJsonFromAssets(fileName: String): String? {
        return try {
            val inputStream = context.assets.open(fileName)
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (e: Exception) {
            Timber.e(e, "Error reading asset: $fileName")
            null
        }
    }
}
