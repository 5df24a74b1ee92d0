/*
 * Lists the wind settings, each pairing a display label with a particle multiplier.
 */
package com.renrolor.game.ui.simulator

enum class WindStrength(val label: String, val particleMultiplier: Float) {
    CALM("Calm 🌤️", 0f),
    BREEZE("Breeze 🌬️", 0.45f),
    GUSTY("Gusty 💨", 1.4f)
}
