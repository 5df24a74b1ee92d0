package com.renrolor.game.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * File-private, so only code in this file can create spark particles.
 */
private data class SparkParticle(
    val xRatio: Float,
    val yRatio: Float,
    val speed: Float,
    val size: Float,
    val color: Color
)
