/*
 * One flare's color, creation time, and mutable position and velocity, updated in place.
 */
package com.renrolor.game.ui.screens

data class FlarePoint(
    val id: Long = System.currentTimeMillis() + (0..100000).random(),
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    val timestamp: Long = System.currentTimeMillis(),
    val colorHex: String
)
