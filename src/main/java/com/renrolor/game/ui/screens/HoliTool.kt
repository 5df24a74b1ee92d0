/*
 * The selectable Holi tools, each carrying the label and emoji shown for it.
 */
package com.renrolor.game.ui.screens

enum class HoliTool(val displayName: String, val emoji: String) {
    PICHKARI("Pichkari", "🔫"),
    BALLOON("Balloon", "🎈"),
    HANDPRINT("Hand", "✋"),
    GULAL("Gulal", "💨"),
    SPRAY("Spray", "🧴"),
    BUCKET("Bucket", "🪣")
}
