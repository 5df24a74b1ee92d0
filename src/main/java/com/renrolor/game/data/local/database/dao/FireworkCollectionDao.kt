/*
 * Keeps the firework collection table, read once or watched as Flows, with inserts that replace
 * rows on a key clash.
 */
package com.renrolor.game.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renrolor.game.data.local.database.entity.FireworkCollectionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FireworkCollectionDao {
    /**
     * Re-emits the full list each time the firework table is written.
     */
    @Query("SELECT * FROM firework_collection")
    fun getCollectionFlow(): Flow<List<FireworkCollectionEntity>>

    @Query("SELECT * FROM firework_collection")
    suspend fun getCollectionOneShot(): List<FireworkCollectionEntity>

    /**
     * Gives null, not an error, when the id is absent.
     */
    @Query("SELECT * FROM firework_collection WHERE fireworkId = :fireworkId LIMIT 1")
    suspend fun getFireworkOneShot(fireworkId: String): FireworkCollectionEntity?

    @Query("SELECT * FROM firework_collection WHERE fireworkId = :fireworkId LIMIT 1")
    fun getFireworkFlow(fireworkId: String): Flow<FireworkCollectionEntity?>

    /**
     * Replacing deletes the old row first, so fields are not merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(firework: FireworkCollectionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(fireworks: List<FireworkCollectionEntity>)
}
