/*
 * Defines a Room table row that records one achievement's unlock flag and its current progress
 * count.
 */
package com.renrolor.game.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "achievement_progress")
data class AchievementProgressEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val achievementId: String,
    val isUnlocked: Boolean,
    val currentProgress: Int,
    val unlockedAt: Long
)
