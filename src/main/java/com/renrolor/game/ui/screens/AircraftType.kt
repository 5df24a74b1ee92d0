/*
 * Enumerates aircraft kinds, each carrying a display name, an emoji and a category label.
 */
package com.renrolor.game.ui.screens

enum class AircraftType(val displayName: String, val emoji: String, val category: String) {
    FIGHTER("Su-30 MKI", "⚡", "Fighter Jet"),
    BOMBER("B-2 Spirit", "💣", "Stealth Bomber"),
    TRANSPORT("C-17", "📦", "Heavy Transport"),
    HELICOPTER("ALH Dhruv", "🚁", "Helicopter"),
    DRONE("MQ-9 Reaper", "🛸", "UAV / Drone"),
    /**
     * Entry order sets ordinal and values() order.
     */
    UFO("Alien Cruiser", "👽", "Space Ship"),
}
