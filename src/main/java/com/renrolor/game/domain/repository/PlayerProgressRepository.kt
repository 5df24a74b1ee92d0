/*
 * Declares reading the single player progress record as a Flow or a one-shot suspend call, both
 * nullable, and saving it.
 */
package com.renrolor.game.domain.repository

import com.renrolor.game.domain.model.PlayerProgress
import kotlinx.coroutines.flow.Flow

interface PlayerProgressRepository {
    fun getPlayerProgress(): Flow<PlayerProgress?>
    suspend fun getPlayerProgressOneShot(): PlayerProgress?
    suspend fun savePlayerProgress(progress: PlayerProgress)
}
