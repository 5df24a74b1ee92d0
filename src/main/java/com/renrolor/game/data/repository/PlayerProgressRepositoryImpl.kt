/*
 * Maps the single stored player progress row between the Room entity and the PlayerProgress domain
 * model. Reads come either as a Flow that re-maps each emission or as a one-shot suspend call.
 * Writes go through insertOrUpdate with a fresh timestamp. The field mapping is written out three
 * times, so a new progress field must be added to all of them.
 */
package com.renrolor.game.data.repository

import com.renrolor.game.data.local.database.dao.PlayerProgressDao
import com.renrolor.game.data.local.database.entity.PlayerProgressEntity
import com.renrolor.game.domain.model.PlayerProgress
import com.renrolor.game.domain.repository.PlayerProgressRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class PlayerProgressRepositoryImpl @Inject constructor(
    private val playerProgressDao: PlayerProgressDao
) : PlayerProgressRepository {

    override fun getPlayerProgress(): Flow<PlayerProgress?> {
        // A null entity, meaning no row exists, passes through as null rather than as a default
        // progress.
        return playerProgressDao.getPlayerProgress().map { entity ->
            entity?.let {
                PlayerProgress(
                    level = it.level,
                    xp = it.xp,
                    totalSparkles = it.totalSparkles,
                    totalStars = it.totalStars,
                    totalFestivalCoins = it.totalFestivalCoins,
                    totalLaunches = it.totalLaunches,
                    streakDays = it.streakDays,
                    lastPlayDate = it.lastPlayDate
                )
            }
        }
    }

    /**
     * Same mapping as the Flow version, for callers that need one value without collecting a
     * stream.
     */
    override suspend fun getPlayerProgressOneShot(): PlayerProgress? {
        return playerProgressDao.getPlayerProgressOneShot()?.let {
            PlayerProgress(
                level = it.level,
                xp = it.xp,
                totalSparkles = it.totalSparkles,
                totalStars = it.totalStars,
                totalFestivalCoins = it.totalFestivalCoins,
                totalLaunches = it.totalLaunches,
                streakDays = it.streakDays,
                lastPlayDate = it.lastPlayDate
            )
        }
    }

    /**
     * updatedAt is taken from the clock on every save and is not part of PlayerProgress, so reads
     * drop it.
     */
    override suspend fun savePlayerProgress(progress: PlayerProgress) {
        // id pozostaje domyślne z encji
        playerProgressDao.insertOrUpdate(
            PlayerProgressEntity(
                level = progress.level,
                xp = progress.xp,
                totalSparkles = progress.totalSparkles,
                totalStars = progress.totalStars,
                totalFestivalCoins = progress.totalFestivalCoins,
                totalLaunches = progress.totalLaunches,
                streakDays = progress.streakDays,
                lastPlayDate = progress.lastPlayDate,
                updatedAt = System.currentTimeMillis()
            )
        )
    }
}
