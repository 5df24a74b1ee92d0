/*
 * Declares mission definition reads as Flow streams or a suspend one-shot list, and completion by
 * id that carries a star count.
 */
package com.renrolor.game.domain.repository

import com.renrolor.game.domain.model.MissionDefinition
import kotlinx.coroutines.flow.Flow

interface MissionRepository {
    fun getMissions(): Flow<List<MissionDefinition>>
    fun getMission(missionId: String): Flow<MissionDefinition?>
    suspend fun getMissionsOneShot(): List<MissionDefinition>
    suspend fun completeMission(missionId: String, stars: Int)
}
