/*
 * Immutable sparkle record whose creation time and 0–360 rotation are filled in automatically at
 * construction.
 */
package com.renrolor.game.ui.screens

import kotlin.random.Random

data class SparklePoint(
    val x: Float,
    val y: Float,
    val colorHex: String,
    val timestamp: Long = System.currentTimeMillis(),
    val size: Float,
    val dx: Float,
    val dy: Float,
    val rotation: Float = Random.nextFloat() * 360f
)
