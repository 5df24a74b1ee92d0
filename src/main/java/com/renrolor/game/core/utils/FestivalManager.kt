package com.renrolor.game.core.utils

import java.util.Calendar

object FestivalManager {
    var debugOverride: FestivalType? = null

    /**
     * Computes the active festival from the current date,
     * unless a debug override is set.
     */
    fun getCurrentFestival(): FestivalType {
        // The override takes precedence over every date window.
        if (debugOverride != null) return debugOverride!!

        // Uses the device's default time zone, so the festival switches at local midnight.
        val calendar = Calendar.getInstance()
        val month = calendar.get(Calendar.MONTH) // 0 = January, 11 = December
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

        // Ranges are inclusive, so January 10 and January 27 both count. Any date outside the
        // windows also gets FESTIVAL_OF_LIGHTS.
        return when {
            // Republic Day (January 26) - Grand Formations (10 Jan - 27 Jan)
            month == Calendar.JANUARY && dayOfMonth in 10..27 -> FestivalType.SKY_AIRSHOW

            // Independence Day (August 15) - Formations (05 Aug - 18 Aug)
            month == Calendar.AUGUST && dayOfMonth in 5..18 -> FestivalType.SKY_AIRSHOW

            // Holi - use paint splats for March 01 - March 20
            month == Calendar.MARCH && dayOfMonth in 1..20 -> FestivalType.COLOR_FESTIVAL

            // Diwali / Dussehra (Approximate October-November)
            // Use Diwali lamps rendering for October 15 - November 20
            (month == Calendar.OCTOBER && dayOfMonth >= 15) || (month == Calendar.NOVEMBER && dayOfMonth <= 20) -> FestivalType.FESTIVAL_OF_LIGHTS

            // Default to Festival of Lights for visually rich backgrounds outside explicit windows
            else -> FestivalType.FESTIVAL_OF_LIGHTS
        }
    }
}
