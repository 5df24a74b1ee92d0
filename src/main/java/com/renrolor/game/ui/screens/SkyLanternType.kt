/*
 * Defines three sky lantern styles, each with a display name and an emoji, declared in the order
 * Classic, Royal, Festive.
 */
package com.renrolor.game.ui.screens

// -----------------------------------------------------------------------------------
// TYPES
// -----------------------------------------------------------------------------------
enum class SkyLanternType(val displayName: String, val emoji: String) {
    CLASSIC("Classic", "🪂"),
    ROYAL("Royal", "👑"),
    FESTIVE("Festive", "✨")
}
