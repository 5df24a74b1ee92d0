/*
 * The lantern shapes, each with a display label and emoji.
 */
package com.renrolor.game.ui.screens

enum class LanternType(val displayName: String, val emoji: String) {
    CYLINDER("Cylinder", "🏮"),
    GLOBE("Globe", "🔮"),
    DIAMOND("Diamond", "💎")
}
