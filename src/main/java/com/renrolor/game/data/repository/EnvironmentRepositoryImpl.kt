/*
 * Merges environment definitions parsed from bundled content with per-environment unlock rows from
 * the database, and returns the result as flows or one-shot lists. Each read parses the content
 * again, keys the stored rows by environment id, and passes each definition with its matching row,
 * or null, to mergeWithEntity. Unlocking writes a row marked unlocked.
 */
package com.renrolor.game.data.repository

import com.renrolor.game.data.local.assets.ContentParser
import com.renrolor.game.data.local.database.dao.EnvironmentCollectionDao
import com.renrolor.game.data.local.database.entity.EnvironmentCollectionEntity
import com.renrolor.game.data.mapper.mergeWithEntity
import com.renrolor.game.domain.model.EnvironmentDefinition
import com.renrolor.game.domain.repository.EnvironmentRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Implementación de [EnvironmentRepository].
 * Combina la definición de entornos (assets) con su estado de desbloqueo (Room).
 */
@Singleton
class EnvironmentRepositoryImpl @Inject constructor(
    private val environmentCollectionDao: EnvironmentCollectionDao,
    private val contentParser: ContentParser
) : EnvironmentRepository {

    /**
     * Content is parsed once per collection, and each later database emission re-merges that same
     * list, so only unlock state changes come through. A parse failure counts as no environments.
     */
    override fun getEnvironments(): Flow<List<EnvironmentDefinition>> = flow {
        val staticEnvironments = contentParser.parseEnvironments().getOrElse { emptyList() }
        emitAll(environmentCollectionDao.getCollectionFlow().map { entities ->
            val entityMap = entities.associateBy { it.environmentId }
            // Output order and size follow the definitions. Rows without a definition are dropped,
            // and for duplicate ids the last row wins.
            staticEnvironments.map { definition ->
                definition.mergeWithEntity(entityMap[definition.id])
            }
        })
    }

    /**
     * This is the same merge as getEnvironments, read once.
     */
    override suspend fun getEnvironmentsOneShot(): List<EnvironmentDefinition> {
        val staticEnvironments = contentParser.parseEnvironments().getOrElse { emptyList() }
        val entities = environmentCollectionDao.getCollectionOneShot().associateBy { it.environmentId }
        return staticEnvironments.map { it.mergeWithEntity(entities[it.id]) }
    }

    override fun getEnvironment(environmentId: String): Flow<EnvironmentDefinition?> = flow {
        val staticEnvironments = contentParser.parseEnvironments().getOrElse { emptyList() }
        val definition = staticEnvironments.firstOrNull { it.id == environmentId }

        // An unknown id emits a single null and completes without querying the database.
        if (definition == null) {
            emit(null)
            return@flow
        }

        emitAll(environmentCollectionDao.getEnvironmentFlow(environmentId).map { entity ->
            definition.mergeWithEntity(entity)
        })
    }

    override suspend fun unlockEnvironment(environmentId: String) {
        val existing = environmentCollectionDao.getEnvironmentOneShot(environmentId)
        // Reusing the existing id, or 0 when there is none, and keeping firstUnlockedAt means
        // repeat unlocks keep the original unlock time.
        val entity = EnvironmentCollectionEntity(
            id = existing?.id ?: 0,
            environmentId = environmentId,
            isUnlocked = true,
            firstUnlockedAt = existing?.firstUnlockedAt ?: System.currentTimeMillis()
        )
        environmentCollectionDao.insertOrUpdate(entity)
    }
}
