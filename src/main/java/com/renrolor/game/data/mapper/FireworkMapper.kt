/*
 * Merges a firework's saved unlock state and launch count into its static definition.
 */
package com.renrolor.game.data.mapper

import com.renrolor.game.data.local.database.entity.FireworkCollectionEntity
import com.renrolor.game.domain.model.FireworkDefinition

fun FireworkDefinition.mergeWithEntity(entity: FireworkCollectionEntity?): FireworkDefinition {
    return copy(
        isUnlocked = entity?.isUnlocked ?: (unlockCost == 0L && unlockLevel <= 1),
        totalLaunches = entity?.totalLaunches ?: 0L
    )
}
