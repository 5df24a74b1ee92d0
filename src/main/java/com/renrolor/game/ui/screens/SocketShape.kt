/*
 * Names four socket shapes, each tied to a single emoji.
 */
package com.renrolor.game.ui.screens

enum class SocketShape(val emoji: String) {
    STAR("⭐"), TEARDROP("💧"), DIAMOND("🔶"), CIRCLE("🟡")
}
