/*
 * Lists four rangoli pattern choices, each carrying a display name and an emoji.
 */
package com.renrolor.game.ui.screens

enum class RangoliPattern(val displayName: String, val emoji: String) {
    LOTUS_MANDALA("Lotus", "🪷"),
    PEACOCK_STAR("Peacock", "🦚"),
    GEOMETRIC_FLOW("Geometric", "📐"),
    FLORAL_BLOSSOM("Floral", "🌸")
}
