/*
 * Defines a Room table row that records whether one environment is unlocked and when it was first
 * unlocked.
 */
package com.renrolor.game.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a fresh key when the row is inserted.
 */
@Entity(tableName = "environment_collection")
data class EnvironmentCollectionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val environmentId: String,
    val isUnlocked: Boolean,
    val firstUnlockedAt: Long
)
