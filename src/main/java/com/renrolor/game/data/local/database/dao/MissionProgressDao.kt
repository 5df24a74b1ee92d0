/*
 * Stores mission progress rows, exposing whole-table and single-mission reads both once and as
 * Flows, plus REPLACE-based upserts.
 */
package com.renrolor.game.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renrolor.game.data.local.database.entity.MissionProgressEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MissionProgressDao {
    /**
     * Room reruns this query whenever mission_progress changes.
     */
    @Query("SELECT * FROM mission_progress")
    fun getProgressFlow(): Flow<List<MissionProgressEntity>>

    @Query("SELECT * FROM mission_progress")
    suspend fun getProgressOneShot(): List<MissionProgressEntity>

    /**
     * Only the first match is taken; a missing id gives null.
     */
    @Query("SELECT * FROM mission_progress WHERE missionId = :missionId LIMIT 1")
    suspend fun getMissionOneShot(missionId: String): MissionProgressEntity?

    @Query("SELECT * FROM mission_progress WHERE missionId = :missionId LIMIT 1")
    fun getMissionFlow(missionId: String): Flow<MissionProgressEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(mission: MissionProgressEntity)

    /**
     * Each entry replaces any row with the same key; an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(missions: List<MissionProgressEntity>)
}
