/*
 * Serializable environment record with unlock cost and level, ambient sound, nullable music track,
 * and an unlocked flag defaulting to false.
 */
package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class EnvironmentDefinition(
    val id: String,
    val nameEn: String,
    val unlockCost: Long,
    val unlockLevel: Int,
    val ambientSound: String,
    val musicTrack: String?,
    val isUnlocked: Boolean = false
)
