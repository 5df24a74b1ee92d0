/*
 * Joins firework definitions parsed from content with the player's saved collection rows from the
 * DAO, producing merged definitions as live flows or as one list. Parse failures are swallowed
 * into an empty list, so readers then get no fireworks, or null for a single lookup. The two write
 * methods each read the current row first, then hand a complete replacement entity to
 * insertOrUpdate. They carry every field they do not change, so unlocking and launching never
 * overwrite each other's values.
 */
package com.renrolor.game.data.repository

import com.renrolor.game.data.local.assets.ContentParser
import com.renrolor.game.data.local.database.dao.FireworkCollectionDao
import com.renrolor.game.data.local.database.entity.FireworkCollectionEntity
import com.renrolor.game.data.mapper.mergeWithEntity
import com.renrolor.game.domain.model.FireworkDefinition
import com.renrolor.game.domain.repository.FireworkRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Firework repository implementation.
 * Combines firework definitions parsed from assets with the player's collection state from the database.
 */
@Singleton
class FireworkRepositoryImpl @Inject constructor(
    private val fireworkCollectionDao: FireworkCollectionDao,
    private val contentParser: ContentParser
) : FireworkRepository {
    
    /**
     * Content is parsed once per collector. Each later database emission re-merges against that
     * same list. Output follows definition order, definitions without a row merge with null, and
     * rows matching no definition are dropped.
     */
    override fun getFireworks(): Flow<List<FireworkDefinition>> = flow {
        val definitions = contentParser.parseFireworks().getOrElse { emptyList() }

        emitAll(
            fireworkCollectionDao.getCollectionFlow().map { entities ->
                val entityMap = entities.associateBy { it.fireworkId }
                definitions.map { firework ->
                    firework.mergeWithEntity(entityMap[firework.id])
                }
            }
        )
    }
    
    override suspend fun getFireworksOneShot(): List<FireworkDefinition> {
        // Reads the table once, with the same merge rules as getFireworks but no further updates.
        val definitions = contentParser.parseFireworks().getOrElse { emptyList() }
        val entities = fireworkCollectionDao.getCollectionOneShot()
        val entityMap = entities.associateBy { it.fireworkId }
        return definitions.map { firework ->
            firework.mergeWithEntity(entityMap[firework.id])
        }
    }
    
    override fun getFirework(fireworkId: String): Flow<FireworkDefinition?> = flow {
        val firework = contentParser.parseFireworks().getOrElse { emptyList() }
            .find { it.id == fireworkId }

        // An id absent from the content emits one null and completes without ever observing the
        // database.
        if (firework == null) {
            emit(null)
            return@flow
        }

        emitAll(
            fireworkCollectionDao.getFireworkFlow(fireworkId).map { entity ->
                firework.mergeWithEntity(entity)
            }
        )
    }
    
    override suspend fun unlockFirework(fireworkId: String) {
        val existing = fireworkCollectionDao.getFireworkOneShot(fireworkId)
        // An existing row keeps its id, launch count and first-unlock time, so unlocking again
        // never resets them. A row made by launches while locked holds time 0, and takes now.
        val updated = FireworkCollectionEntity(
            id = existing?.id ?: 0,
            fireworkId = fireworkId,
            isUnlocked = true,
            totalLaunches = existing?.totalLaunches ?: 0,
            firstUnlockedAt = existing?.firstUnlockedAt?.takeIf { it != 0L } ?: System.currentTimeMillis()
        )
        fireworkCollectionDao.insertOrUpdate(updated)
    }
    
    override suspend fun incrementLaunchCount(fireworkId: String) {
        val existing = fireworkCollectionDao.getFireworkOneShot(fireworkId)
        // Example: with no row yet, one launch stores a locked row with id 0, count 1 and time 0;
        // a later unlock keeps the count and sets the time to now.
        val updated = FireworkCollectionEntity(
            id = existing?.id ?: 0,
            fireworkId = fireworkId,
            isUnlocked = existing?.isUnlocked ?: false,
            totalLaunches = (existing?.totalLaunches ?: 0) + 1,
            firstUnlockedAt = existing?.firstUnlockedAt ?: 0
        )
        fireworkCollectionDao.insertOrUpdate(updated)
    }
}
