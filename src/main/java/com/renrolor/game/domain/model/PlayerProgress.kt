package com.renrolor.game.domain.model

/**
 * Player progress data class.
 */
data class PlayerProgress(
    val level: Int,
    val xp: Long,
    val totalSparkles: Long,
    val totalStars: Int,
    val totalFestivalCoins: Int,
    val totalLaunches: Long,
    val streakDays: Int,
    val lastPlayDate: Long
)
