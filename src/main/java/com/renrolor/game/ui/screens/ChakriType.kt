/*
 * Lists three Chakri variants, each with a display label and an emoji.
 */
package com.renrolor.game.ui.screens

enum class ChakriType(val displayName: String, val emoji: String) {
    SPINNER("Classic", "🔄"),
    COLOR_RING("Rainbow", "🌈"),
    WHISTLER("Whistler", "⚡")
}
