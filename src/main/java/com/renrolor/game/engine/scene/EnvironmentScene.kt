package com.renrolor.game.engine.scene

/**
 * Represents a venue theme/background style.
 */
data class EnvironmentScene(
    val id: String,
    val name: String,
    val layers: List<BackgroundLayer>,
    val reflectionEnabled: Boolean = false,
    val hasGiantArches: Boolean = false
)
