/*
 * Defines a Room table row that stores a named saved show, its data as a JSON string and its
 * duration in milliseconds.
 */
package com.renrolor.game.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 0, so Room assigns a new key on each insert.
 */
@Entity(tableName = "saved_shows")
data class SavedShowEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val showDataJson: String,
    val createdAt: Long,
    val durationMs: Long
)
