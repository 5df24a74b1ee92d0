/*
 * Lists, saves and deletes saved shows, with a Flow that re-emits after each change.
 */
package com.renrolor.game.data.local.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renrolor.game.data.local.database.entity.SavedShowEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SavedShowDao {
    @Query("SELECT * FROM saved_shows")
    fun getShowsFlow(): Flow<List<SavedShowEntity>>

    @Query("SELECT * FROM saved_shows")
    suspend fun getShowsOneShot(): List<SavedShowEntity>

    /**
     * Returns the rowid of the written row; a clashing row is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShow(show: SavedShowEntity): Long

    /**
     * Matches by primary key; a missing row is not an error.
     */
    @Delete
    suspend fun deleteShow(show: SavedShowEntity)
}
