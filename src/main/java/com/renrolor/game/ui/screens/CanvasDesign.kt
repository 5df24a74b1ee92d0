/*
 * Lists five canvas backgrounds, where displayName holds a short label rather than the constant
 * name.
 */
package com.renrolor.game.ui.screens

enum class CanvasDesign(val displayName: String, val emoji: String) {
    RUSTIC_BRICK("Bricks", "🧱"),
    MIDNIGHT_SLATE("Slate", "🌑"),
    GOLDEN_SAND("Sand", "🏜️"),
    WHITE_MARBLE("Marble", "🏛️"),
    IVORY_PAPER("Paper", "📄")
}
