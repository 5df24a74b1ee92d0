/*
 * Holds one line segment's endpoints, color string, width and a mutable age.
 */
package com.renrolor.game.ui.screens

data class WaterStreamSegment(
    val startX: Float,
    val startY: Float,
    val endX: Float,
    val endY: Float,
    val colorHex: String,
    val width: Float,
    var age: Float = 0f
)
