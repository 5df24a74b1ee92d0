/*
 * Declares environment definition access as Flow streams for the list or one id, a suspend
 * one-shot list read, and unlock by id.
 */
package com.renrolor.game.domain.repository

import com.renrolor.game.domain.model.EnvironmentDefinition
import kotlinx.coroutines.flow.Flow

interface EnvironmentRepository {
    fun getEnvironments(): Flow<List<EnvironmentDefinition>>
    fun getEnvironment(environmentId: String): Flow<EnvironmentDefinition?>
    suspend fun getEnvironmentsOneShot(): List<EnvironmentDefinition>
    suspend fun unlockEnvironment(environmentId: String)
}
