/*
 * Reads and writes environment collection rows, once or as table-watching Flows, and upserts by
 * replacing rows whose key clashes.
 */
package com.renrolor.game.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renrolor.game.data.local.database.entity.EnvironmentCollectionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EnvironmentCollectionDao {
    @Query("SELECT * FROM environment_collection")
    fun getCollectionFlow(): Flow<List<EnvironmentCollectionEntity>>

    /**
     * Reads the table once; an empty table gives an empty list, not null.
     */
    @Query("SELECT * FROM environment_collection")
    suspend fun getCollectionOneShot(): List<EnvironmentCollectionEntity>

    /**
     * LIMIT 1 with a nullable return type: null when no row matches the id.
     */
    @Query("SELECT * FROM environment_collection WHERE environmentId = :environmentId LIMIT 1")
    suspend fun getEnvironmentOneShot(environmentId: String): EnvironmentCollectionEntity?

    @Query("SELECT * FROM environment_collection WHERE environmentId = :environmentId LIMIT 1")
    fun getEnvironmentFlow(environmentId: String): Flow<EnvironmentCollectionEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(environment: EnvironmentCollectionEntity)

    /**
     * Each item is replaced on a key clash, the same as insertOrUpdate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(environments: List<EnvironmentCollectionEntity>)
}
