/*
 * Defines a Room table row that holds one mission's status text, the stars earned on it and its
 * completion time.
 */
package com.renrolor.game.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * status is stored as free text, and nothing in this entity limits its values.
 */
@Entity(tableName = "mission_progress")
data class MissionProgressEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val missionId: String,
    val status: String,
    val starsEarned: Int,
    val completedAt: Long
)
