/*
 * A lingering blast area; targets overlapping it lose health each frame until durationMs after
 * spawnTime.
 */
package com.renrolor.game.engine.core

data class PersistentZone(
    val id: String,
    val x: Float,
    val y: Float,
    val radius: Float,
    val durationMs: Long,
    val spawnTime: Long = System.currentTimeMillis(),
    val fireworkId: String,
    val scorePotential: Int
)
