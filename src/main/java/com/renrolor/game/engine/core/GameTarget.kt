/*
 * One target in the sky. health is a val, so damage produces a copy with lower health. Position,
 * velocity and timeElapsed are vars that movement changes. health starts at maxHealth, and startY
 * anchors curved flight.
 */
package com.renrolor.game.engine.core

data class GameTarget(
    val id: String,
    var x: Float,
    var y: Float,
    val radius: Float,
    val speed: Float,
    val movementType: MovementType,
    val value: Int,
    val tier: TargetTier = TargetTier.MEDIUM,
    val maxHealth: Float = 1.0f,
    val health: Float = maxHealth,
    val spawnTime: Long = System.currentTimeMillis(),
    val maxDuration: Long = 8000L,
    val startX: Float = x,
    val startY: Float = y,
    var timeElapsed: Float = 0f,
    var velX: Float = 0f,
    var velY: Float = 0f,
    val angle: Float = 0f,
    val targetVisualType: TargetVisualType? = null
)
