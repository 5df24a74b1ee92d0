package com.renrolor.game.engine.particle

import kotlinx.serialization.Serializable

/**
 * Fields missing from serialized input take these defaults, so partial configs still decode.
 */
@Serializable
data class EmitterConfig(
    val particleLifetime: Float = 1.5f,
    val renderSize: Float = 0.1f,
    val gradientEndColorHex: String = "#FFE57F",
    val maxSpeed: Float = 2.0f,
    val gravity: Float = 0.5f,
    val windMultiplier: Float = 0.2f,
    val drag: Float = 0.1f,
    val spawnRate: Float = 50f,
    val burstCount: Int = 100,
    val spreadAngle: Float = 360f,
    /** Emission time in seconds; for a rocket node it is also the flight time. */
    val duration: Float = 0.1f,
    val continuous: Boolean = false,
    val minSpeed: Float = 0f
)
