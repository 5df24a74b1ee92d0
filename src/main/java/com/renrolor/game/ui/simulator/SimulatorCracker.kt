/*
 * Describes one cracker: ids, name, category, linked firework id, fuse time (default 2.5), ground
 * flag, description and two gradient values.
 */
package com.renrolor.game.ui.simulator

data class SimulatorCracker(
    val id: String,
    val name: String,
    val category: CrackerCategory,
    val fireworkId: String,
    val fuseTimeSec: Float = 2.5f,
    val isGroundBased: Boolean = true,
    val description: String,
    val gradientStart: Long,
    val gradientEnd: Long
)
