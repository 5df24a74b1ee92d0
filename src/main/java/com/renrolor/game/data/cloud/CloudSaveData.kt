/*
 * Holds a snapshot of player progress as one immutable value that kotlinx.serialization can encode
 * and decode.
 */
package com.renrolor.game.data.cloud

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every field is present in the input.
 */
@Serializable
data class CloudSaveData(
    val version: Int,
    val saveTimestamp: Long,
    val playerLevel: Int,
    val xp: Long,
    val totalSparkles: Long,
    val totalStars: Int,
    val totalFestivalCoins: Int,
    val totalLaunches: Long,
    val streakDays: Int,
    val lastPlayDate: Long,
    val unlockedFireworkIds: List<String>,
    val unlockedEnvironmentIds: List<String>,
    val completedMissionIds: List<String>,
    val missionBestStars: Map<String, Int>,
    val unlockedAchievementIds: List<String>
)
