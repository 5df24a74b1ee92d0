/*
 * Lists the selectable airshow backdrops, each pairing a display name and emoji with a start and
 * end sky color.
 */
package com.renrolor.game.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Each color is a 0xAARRGGBB literal with full opacity.
 */
enum class AirshowBackdrop(val displayName: String, val emoji: String, val skyColorStart: Color, val skyColorEnd: Color) {
    SUNSET_AIRSHOW("Sunset", "🌅", Color(0xFF1E1B4B), Color(0xFFD97706)),
    STARRY_NIGHT("Night", "🌃", Color(0xFF020617), Color(0xFF0F172A)),
    DEEP_SPACE("Space", "🌌", Color(0xFF080018), Color(0xFF1B003A)),
    STORMY_SKY("Stormy", "⛈️", Color(0xFF1F2937), Color(0xFF111827)),
}
