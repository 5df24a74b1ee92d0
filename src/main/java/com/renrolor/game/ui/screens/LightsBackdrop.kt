package com.renrolor.game.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Backdrops for the lights screen, each with a display name, an emoji and
 * the start and end colours of its sky gradient.
 */
enum class LightsBackdrop(
    val displayName: String,
    val emoji: String,
    val skyColorStart: Color,
    val skyColorEnd: Color
) {
    /**
     * In every entry the start colour is the darker end of the sky gradient.
     */
    MIDNIGHT_PALACE(
        displayName = "Palace",
        emoji = "🕌",
        skyColorStart = Color(0xFF030712),
        skyColorEnd = Color(0xFF0F172A)
    ),
    GANGES_GHATS(
        displayName = "Ghats",
        emoji = "🌊",
        skyColorStart = Color(0xFF0B132B),
        skyColorEnd = Color(0xFF1C2541)
    ),
    ROOFTOP_TERRACE(
        displayName = "Terrace",
        emoji = "🏠",
        skyColorStart = Color(0xFF050515),
        skyColorEnd = Color(0xFF0E0E2E)
    ),
    /**
     * Its start colour is the same value as MIDNIGHT_PALACE's end colour.
     */
    TEMPLE_VERANDAH(
        displayName = "Verandah",
        emoji = "🏛️",
        skyColorStart = Color(0xFF0F172A),
        skyColorEnd = Color(0xFF1E293B)
    )
}
