/*
 * Declares achievement definition access: Flow streams for the whole list or one id, a suspend
 * one-shot read, and suspend progress and unlock writes.
 */
package com.renrolor.game.domain.repository

import com.renrolor.game.domain.model.AchievementDefinition
import kotlinx.coroutines.flow.Flow

interface AchievementRepository {
    fun getAchievements(): Flow<List<AchievementDefinition>>
    /**
     * The nullable element type lets callers handle an id with no definition.
     */
    fun getAchievement(achievementId: String): Flow<AchievementDefinition?>
    suspend fun getAchievementsOneShot(): List<AchievementDefinition>
    suspend fun updateAchievementProgress(achievementId: String, progress: Int)
    suspend fun unlockAchievement(achievementId: String)
}
