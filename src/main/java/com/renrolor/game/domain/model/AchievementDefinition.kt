/*
 * Serializable record of one achievement, holding its display text, category, target value, unlock
 * state and current progress.
 */
package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class AchievementDefinition(
    val id: String,
    val title: String,
    val description: String,
    val category: String,
    val targetValue: Int,
    val isUnlocked: Boolean = false,
    val currentProgress: Int = 0
)
