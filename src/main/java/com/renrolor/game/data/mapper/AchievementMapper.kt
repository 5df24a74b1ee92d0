/*
 * Merges stored achievement progress into a static achievement definition.
 */
package com.renrolor.game.data.mapper

import com.renrolor.game.data.local.database.entity.AchievementProgressEntity
import com.renrolor.game.domain.model.AchievementDefinition

fun AchievementDefinition.mergeWithEntity(entity: AchievementProgressEntity?): AchievementDefinition {
    // No stored row yields a locked achievement with zero progress; other fields stay as defined.
    return copy(
        isUnlocked = entity?.isUnlocked ?: false,
        currentProgress = entity?.currentProgress ?: 0
    )
}
