/*
 * Holds one mission's objectives, limits and rewards, plus the player's progress on it, in a form
 * kotlinx.serialization can encode and decode.
 */
package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

/**
 * Input that omits status or starsEarned decodes as "LOCKED" with zero stars, because both fields
 * have defaults.
 */
@Serializable
data class MissionDefinition(
    val id: String,
    val title: String,
    val description: String,
    val chapter: Int,
    val environmentId: String,
    val timeLimitSec: Int,
    val sparklesReward: Int,
    val starsReward: Int,
    val objectives: List<MissionObjective>,
    val status: String = "LOCKED",
    val starsEarned: Int = 0
)
