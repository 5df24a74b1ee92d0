/*
 * Reads and writes achievement progress rows, either once through suspend calls or as Flows that
 * re-emit whenever the table changes. Writes overwrite any row whose key clashes.
 */
package com.renrolor.game.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renrolor.game.data.local.database.entity.AchievementProgressEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AchievementProgressDao {
    /**
     * Emits the whole table again after every write to it.
     */
    @Query("SELECT * FROM achievement_progress")
    fun getProgressFlow(): Flow<List<AchievementProgressEntity>>

    @Query("SELECT * FROM achievement_progress")
    suspend fun getProgressOneShot(): List<AchievementProgressEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM achievement_progress WHERE achievementId = :achievementId LIMIT 1")
    suspend fun getAchievementOneShot(achievementId: String): AchievementProgressEntity?

    @Query("SELECT * FROM achievement_progress WHERE achievementId = :achievementId LIMIT 1")
    fun getAchievementFlow(achievementId: String): Flow<AchievementProgressEntity?>

    /**
     * REPLACE deletes a row with a clashing key and inserts this one, so the call both creates and
     * updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(achievement: AchievementProgressEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(achievements: List<AchievementProgressEntity>)
}
