package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

/**
 * A single objective of a mission.
 */
@Serializable
data class MissionObjective(
    val type: String,
    val target: Float,
    val description: String
)
