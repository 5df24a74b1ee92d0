/*
 * Defines a Room table row that tracks one firework's unlock flag, its launch count and its first
 * unlock time.
 */
package com.renrolor.game.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * totalLaunches is a Long, so launch counts beyond the Int range still fit.
 */
@Entity(tableName = "firework_collection")
data class FireworkCollectionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val fireworkId: String,
    val isUnlocked: Boolean,
    val totalLaunches: Long,
    val firstUnlockedAt: Long
)
