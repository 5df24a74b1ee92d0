/*
 * A balloon's flight from start to target, advanced in place through progress.
 */
package com.renrolor.game.ui.screens

data class FlyingBalloon(
    val id: Long,
    val startX: Float, val startY: Float,
    val targetX: Float, val targetY: Float,
    val colorHex: String,
    var progress: Float = 0f // 0 to 1
)
