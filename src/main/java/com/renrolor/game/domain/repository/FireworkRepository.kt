/*
 * Declares firework definition reads as Flow streams or a suspend one-shot list, plus suspend
 * writes that count launches and unlock by id.
 */
package com.renrolor.game.domain.repository

import com.renrolor.game.domain.model.FireworkDefinition
import kotlinx.coroutines.flow.Flow

interface FireworkRepository {
    fun getFireworks(): Flow<List<FireworkDefinition>>
    fun getFirework(fireworkId: String): Flow<FireworkDefinition?>
    suspend fun getFireworksOneShot(): List<FireworkDefinition>
    suspend fun incrementLaunchCount(fireworkId: String)
    suspend fun unlockFirework(fireworkId: String)
}
