/*
 * Holds one firework's catalog data and its unlock state and launch count, which default to locked
 * and zero when missing from serialized input.
 */
package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

/**
 * Properties without defaults must appear in decoded input; festivalTag is nullable but has no
 * default, so its key is still required unless the Json configuration allows omitting nulls.
 */
@Serializable
data class FireworkDefinition(
    val id: String,
    val nameEn: String,
    val tier: Int,
    val category: String,
    val launchType: String,
    val fuseTime: Float,
    val burstRadius: Float,
    val particleCountMin: Int,
    val particleCountMax: Int,
    val trailType: String,
    val burstPattern: String,
    val colors: List<String>,
    val soundProfile: String,
    val duration: Float,
    val comboMultiplier: Float,
    val unlockCost: Long,
    val unlockLevel: Int,
    val lore: String,
    val realWorldFact: String,
    val isSeasonalExclusive: Boolean,
    val festivalTag: String?,
    val isUnlocked: Boolean = false,
    val totalLaunches: Long = 0
)
