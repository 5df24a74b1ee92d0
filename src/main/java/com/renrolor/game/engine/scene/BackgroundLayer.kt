package com.renrolor.game.engine.scene

/**
 * Data class for a single parallax layer.
 */
data class BackgroundLayer(
    val texturePath: String,
    val scrollSpeedX: Float,
    val verticalOffset: Float,
    val opacity: Float = 1.0f
)
