/*
 * Holds one placed light's position, tool, colour and look; when they are omitted, the id, the
 * timestamp and a wind phase from 0 up to 100 are set at construction.
 */
package com.renrolor.game.ui.screens

import kotlin.random.Random

data class PlacedLight(
    val x: Float,
    val y: Float,
    val type: DecoTool,
    val colorHex: String,
    val id: Long = System.currentTimeMillis() + (0..100000).random(),
    val timestamp: Long = System.currentTimeMillis(),
    val rotationAngle: Float = 0f,
    val windPhase: Float = Random.nextFloat() * 100f,
    val skyY: Float = 0f,
    val flareScale: Float = 1f,
    val variation: String = "default",
    val scale: Float = 1f
)
