/*
 * Fixed festival themes, each bundling title text, an emoji and hex colors for a gradient and
 * glow; FestivalManager returns one based on the date or a debug override.
 */
package com.renrolor.game.core.utils

enum class FestivalType(
    val title: String,
    val subtitle: String,
    val emoji: String,
    val gradientStartHex: String,
    val gradientEndHex: String,
    val glowColorHex: String
) {
    /**
     * Picked for 10–27 January and 5–18 August.
     */
    SKY_AIRSHOW(
        title = "AIRSHOW",
        subtitle = "Tricolor Formations",
        emoji = "✈️",
        gradientStartHex = "#FF9933", // Indian Saffron
        gradientEndHex = "#128807",    // Indian Green
        glowColorHex = "#FFFFFF"
    ),
    /**
     * Picked for 1–20 March.
     */
    COLOR_FESTIVAL(
        title = "COLOR FESTIVAL",
        subtitle = "Vibrant Paint Splats",
        emoji = "🎨",
        gradientStartHex = "#FF007F", // Hot Pink
        gradientEndHex = "#00FFFF",    // Electric Cyan
        glowColorHex = "#FFFF00"
    ),
    /**
     * Also the fallback for every date outside the other windows.
     */
    FESTIVAL_OF_LIGHTS(
        title = "LIGHT FESTIVAL",
        subtitle = "Lamps & Lanterns",
        emoji = "🪔",
        gradientStartHex = "#FF9800", // Glowing Amber
        gradientEndHex = "#D32F2F",    // Deep Red
        glowColorHex = "#FFEB3B"
    )
}
