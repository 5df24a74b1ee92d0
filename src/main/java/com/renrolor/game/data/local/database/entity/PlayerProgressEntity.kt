/*
 * Defines the Room table row for the player's overall progress: level, XP, sparkle, star and coin
 * totals, launch count and play streak.
 */
package com.renrolor.game.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "player_progress")
data class PlayerProgressEntity(
    @PrimaryKey
    val id: Long = 1,
    val level: Int,
    val xp: Long,
    val totalSparkles: Long,
    val totalStars: Int,
    val totalFestivalCoins: Int,
    val totalLaunches: Long,
    val streakDays: Int,
    val lastPlayDate: Long,
    val updatedAt: Long
)
