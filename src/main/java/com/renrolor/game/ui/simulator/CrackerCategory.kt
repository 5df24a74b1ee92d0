/*
 * Enumerates eight cracker categories, each pairing a plain display label with a separate emoji,
 * so either can be shown alone.
 */
package com.renrolor.game.ui.simulator

enum class CrackerCategory(val label: String, val emoji: String) {
    FOUNTAIN("Fountain", "🌼"),
    SPINNER("Spinner", "🌀"),
    BOMB("Bomb", "💣"),
    ROCKET("Rocket", "🚀"),
    GARLAND("Garland", "🎇"),
    CANDLE("Candle", "🕯️"),
    SPARKLER("Sparkler", "✨"),
    CAKE("Cake", "🎂")
}
