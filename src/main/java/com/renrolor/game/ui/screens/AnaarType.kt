/*
 * Lists three Anaar levels from low to high, each with a label and emoji.
 */
package com.renrolor.game.ui.screens

enum class AnaarType(val displayName: String, val emoji: String) {
    LOW("Low", "🌱"),
    MEDIUM("Medium", "🌿"),
    HIGH("High", "🌋")
}
