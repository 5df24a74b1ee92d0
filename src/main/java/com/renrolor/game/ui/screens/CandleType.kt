/*
 * Lists four candle styles, each with a display label and an emoji.
 */
package com.renrolor.game.ui.screens

enum class CandleType(val displayName: String, val emoji: String) {
    PILLAR("Pillar", "🕯️"),
    SPIRAL("Spiral", "🌀"),
    TAPER("Taper", "🥖"),
    SCENTED("Scented", "🌹")
}
