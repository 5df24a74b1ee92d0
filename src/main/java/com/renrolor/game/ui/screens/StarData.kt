/*
 * Holds one star's position, base radius, twinkle speed and twinkle offset.
 */
package com.renrolor.game.ui.screens

internal data class StarData(
    val x: Float,
    val y: Float,
    val baseRadius: Float,
    val twinkleSpeed: Float,
    val twinkleOffset: Float
)
