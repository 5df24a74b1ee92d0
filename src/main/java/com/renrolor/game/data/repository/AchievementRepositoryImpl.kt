/*
 * Merges achievement definitions from the content parser with stored progress rows from the DAO,
 * matching them by achievement id. A failed parse falls back to an empty list, so callers then get
 * no achievements. Flow reads re-merge on each DAO emission, and one-shot reads merge once. Each
 * write first reads the existing row and rebuilds it, so only the intended fields change.
 */
package com.renrolor.game.data.repository

import com.renrolor.game.data.local.assets.ContentParser
import com.renrolor.game.data.local.database.dao.AchievementProgressDao
import com.renrolor.game.data.local.database.entity.AchievementProgressEntity
import com.renrolor.game.data.mapper.mergeWithEntity
import com.renrolor.game.domain.model.AchievementDefinition
import com.renrolor.game.domain.repository.AchievementRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

@Singleton
class AchievementRepositoryImpl @Inject constructor(
    private val achievementProgressDao: AchievementProgressDao,
    private val contentParser: ContentParser
) : AchievementRepository {

    /**
     * Definitions are parsed once per collection, and every later progress emission is merged
     * against that same list, which keeps definition order.
     */
    override fun getAchievements(): Flow<List<AchievementDefinition>> = flow {
        val staticAchievements = contentParser.parseAchievements().getOrDefault(emptyList())

        emitAll(achievementProgressDao.getProgressFlow().map { entities ->
            val entityMap = entities.associateBy { it.achievementId }
            staticAchievements.map { def ->
                def.mergeWithEntity(entityMap[def.id])
            }
        })
    }

    override suspend fun getAchievementsOneShot(): List<AchievementDefinition> {
        val staticAchievements = contentParser.parseAchievements().getOrDefault(emptyList())
        val entityMap =
            achievementProgressDao.getProgressOneShot().associateBy { it.achievementId }
        return staticAchievements.map { def ->
            def.mergeWithEntity(entityMap[def.id])
        }
    }

    override fun getAchievement(achievementId: String): Flow<AchievementDefinition?> = flow {
        val staticAchievements = contentParser.parseAchievements().getOrDefault(emptyList())
        val def = staticAchievements.find { it.id == achievementId }
        if (def == null) {
            // Unknown achievement: emit a single null
            emit(null)
        } else {
            // Emits a merged definition for each DAO emission for this id.
            emitAll(achievementProgressDao.getAchievementFlow(achievementId).map { entity ->
                def.mergeWithEntity(entity)
            })
        }
    }

    override suspend fun updateAchievementProgress(achievementId: String, progress: Int) {
        val existing = achievementProgressDao.getAchievementOneShot(achievementId)
        // With no existing row, id is 0, the achievement is locked and unlockedAt is 0. Otherwise
        // these are copied, so an unlocked row with progress 3 updated to 5 stays unlocked with
        // progress 5.
        val entity = AchievementProgressEntity(
            id = existing?.id ?: 0,
            achievementId = achievementId,
            isUnlocked = existing?.isUnlocked ?: false,
            currentProgress = progress,
            unlockedAt = existing?.unlockedAt ?: 0L
        )
        achievementProgressDao.insertOrUpdate(entity)
    }

    override suspend fun unlockAchievement(achievementId: String) {
        val existing = achievementProgressDao.getAchievementOneShot(achievementId)
        // unlockedAt is reset to now on every call, even when already unlocked. Progress is kept,
        // or 0 when no row exists.
        val entity = AchievementProgressEntity(
            id = existing?.id ?: 0,
            achievementId = achievementId,
            isUnlocked = true,
            currentProgress = existing?.currentProgress ?: 0,
            unlockedAt = System.currentTimeMillis()
        )
        achievementProgressDao.insertOrUpdate(entity)
    }
}
