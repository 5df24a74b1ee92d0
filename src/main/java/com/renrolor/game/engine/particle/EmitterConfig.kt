package com.renrolor.game.engine.particle

import kotlinx.serialization.Serializable

/**
 * Fields missing from serialized input take these defaults, so partial configs still decode.
 */
@Serializable
data class EmitterConfig(
    val particleLifetime: Float = 1.5f,
    val size: Float = 0.1f,
    val colorHex: String = "#FFE57F",
    val speed: Float = 2.0f,
    val gravityMultiplier: Float = 0.5f,
    val windMultiplier: Float = 0.2f,
    val drag: Float = 0.1f,
    val spawnRate: Float = 50f,
    val burstCount: Int = 100,
    val spreadAngle: Float = 360f,
    val duration: Float = 0.1f,
    val isSmoke: Boolean = false
)
