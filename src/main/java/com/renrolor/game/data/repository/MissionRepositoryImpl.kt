/*
 * Serves missions by merging the static list parsed from content with per-mission progress rows
 * from the DAO, matched on mission id. The flow methods parse content once per collection, then
 * re-merge on every DAO emission. The one-shot method reads both sources once. A parse failure
 * yields an empty mission list.
 */
package com.renrolor.game.data.repository

import com.renrolor.game.data.local.assets.ContentParser
import com.renrolor.game.data.local.database.dao.MissionProgressDao
import com.renrolor.game.data.local.database.entity.MissionProgressEntity
import com.renrolor.game.data.mapper.mergeWithEntity
import com.renrolor.game.domain.model.MissionDefinition
import com.renrolor.game.domain.repository.MissionRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Implementación del repositorio de misiones.
 *
 * Combina las misiones estáticas del ContentParser con el progreso
 * guardado en la base de datos para producir MissionDefinition con estado.
 */
@Singleton
class MissionRepositoryImpl @Inject constructor(
    private val missionProgressDao: MissionProgressDao,
    private val contentParser: ContentParser
) : MissionRepository {

    override fun getMissions(): Flow<List<MissionDefinition>> {
        // Combinar misiones estáticas con progreso dinámico (DB)
        return flow {
            // Parsing runs once per collector, not on each database emission; on failure every
            // emitted list is empty.
            val staticMissions = contentParser.parseMissions().getOrDefault(emptyList())

            emitAll(
                missionProgressDao.getProgressFlow().map { entities ->
                    val entityMap = entities.associateBy { it.missionId }
                    // Output order and membership follow the static list; rows whose missionId
                    // matches no static mission are dropped.
                    staticMissions.map { mission ->
                        mission.mergeWithEntity(entityMap[mission.id])
                    }
                }
            )
        }
    }

    override suspend fun getMissionsOneShot(): List<MissionDefinition> {
        val staticMissions = contentParser.parseMissions().getOrDefault(emptyList())
        val entities = missionProgressDao.getProgressOneShot()
        val entityMap = entities.associateBy { it.missionId }
        // Example: static [A, B] with a row only for B gives A merged with null and B merged with
        // its row.
        return staticMissions.map { it.mergeWithEntity(entityMap[it.id]) }
    }

    override fun getMission(missionId: String): Flow<MissionDefinition?> {
        return flow {
            val staticMissions = contentParser.parseMissions().getOrDefault(emptyList())
            val missionDef = staticMissions.find { it.id == missionId }
            // An unknown id, or a failed parse, emits a single null and completes without touching
            // the DAO.
            if (missionDef == null) {
                emit(null)
                return@flow
            }
            emitAll(
                missionProgressDao.getMissionFlow(missionId).map { entity ->
                    missionDef.mergeWithEntity(entity)
                }
            )
        }
    }

    override suspend fun completeMission(missionId: String, stars: Int) {
        // Buscar registro existente en la DB
        val existing = missionProgressDao.getMissionOneShot(missionId)
        // Keeps the existing row's id, or 0 when there is none, and overwrites status, stars and
        // completion time.
        val updated = MissionProgressEntity(
            id = existing?.id ?: 0L,
            missionId = missionId,
            status = "COMPLETED",
            starsEarned = stars,
            completedAt = System.currentTimeMillis()
        )
        missionProgressDao.insertOrUpdate(updated)
    }
}
