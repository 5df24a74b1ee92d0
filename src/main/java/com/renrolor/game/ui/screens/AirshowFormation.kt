/*
 * Lists six formation choices, each pairing a display label with an emoji icon.
 */
package com.renrolor.game.ui.screens

enum class AirshowFormation(val displayName: String, val emoji: String) {
    SOLO("Solo", "✈️"),
    VIC("V-Form", "📐"),
    ECHELON("Echelon", "📶"),
    DIAMOND("Diamond", "💎"),
    ARROW("Arrow", "🔽"),
    DELTA("Delta", "🔺")
}
