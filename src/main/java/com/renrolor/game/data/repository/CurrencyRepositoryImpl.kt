/*
 * Keeps the player's sparkles, stars and festival coins inside the single player-progress record.
 * Reads expose each total as a flow that shows zero until a record exists. Each write reads the
 * record once, copies it with one changed total and a new updatedAt, and stores it back through
 * insertOrUpdate, leaving all other fields as they were.
 */
package com.renrolor.game.data.repository

import com.renrolor.game.data.local.database.dao.PlayerProgressDao
import com.renrolor.game.data.local.database.entity.PlayerProgressEntity
import com.renrolor.game.domain.repository.CurrencyRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class CurrencyRepositoryImpl @Inject constructor(
    private val playerProgressDao: PlayerProgressDao
) : CurrencyRepository {

    /**
     * A null record maps to zero, so observers see 0 before anything has been saved.
     */
    override fun getSparkles(): Flow<Long> =
        playerProgressDao.getPlayerProgress().map { it?.totalSparkles ?: 0L }

    override fun getStars(): Flow<Int> =
        playerProgressDao.getPlayerProgress().map { it?.totalStars ?: 0 }

    override fun getFestivalCoins(): Flow<Int> =
        playerProgressDao.getPlayerProgress().map { it?.totalFestivalCoins ?: 0 }

    /**
     * The amount is added without a sign check, so a negative value lowers the balance.
     */
    override suspend fun addSparkles(amount: Long) {
        val current = getOrCreateProgress()
        playerProgressDao.insertOrUpdate(
            current.copy(
                totalSparkles = current.totalSparkles + amount,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    /**
     * For example, a balance of 50 with amount 80 returns false and writes nothing, while amount
     * 50 stores 0 and returns true.
     */
    override suspend fun deductSparkles(amount: Long): Boolean {
        val current = getOrCreateProgress()
        if (current.totalSparkles < amount) return false
        playerProgressDao.insertOrUpdate(
            current.copy(
                totalSparkles = current.totalSparkles - amount,
                updatedAt = System.currentTimeMillis()
            )
        )
        return true
    }

    override suspend fun addStars(amount: Int) {
        val current = getOrCreateProgress()
        playerProgressDao.insertOrUpdate(
            current.copy(
                totalStars = current.totalStars + amount,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    override suspend fun addFestivalCoins(amount: Int) {
        val current = getOrCreateProgress()
        playerProgressDao.insertOrUpdate(
            current.copy(
                totalFestivalCoins = current.totalFestivalCoins + amount,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    // Falls back to a fresh progress record when none has been stored yet.
    private suspend fun getOrCreateProgress(): PlayerProgressEntity {
        // The default record is not saved here; only the caller's insertOrUpdate stores it, so the
        // first write also creates the record with level 1.
        return playerProgressDao.getPlayerProgressOneShot()
            ?: PlayerProgressEntity(
                level = 1,
                xp = 0L,
                totalSparkles = 0L,
                totalStars = 0,
                totalFestivalCoins = 0,
                lastPlayDate = 0L,
                streakDays = 0,
                totalLaunches = 0L,
                updatedAt = System.currentTimeMillis()
            )
    }
}
