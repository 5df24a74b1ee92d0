/*
 * Treats player progress as a single row with id 1, read as a Flow or once and written by an
 * upsert that replaces the existing row.
 */
package com.renrolor.game.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renrolor.game.data.local.database.entity.PlayerProgressEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlayerProgressDao {
    /**
     * Only the row with id 1, the id every writer uses, is read.
     */
    @Query("SELECT * FROM player_progress WHERE id = 1 LIMIT 1")
    fun getPlayerProgress(): Flow<PlayerProgressEntity?>

    /**
     * Reads the same row as the Flow, but only once; returns null while no row with id 1 exists.
     */
    @Query("SELECT * FROM player_progress WHERE id = 1 LIMIT 1")
    suspend fun getPlayerProgressOneShot(): PlayerProgressEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(progress: PlayerProgressEntity)
}
