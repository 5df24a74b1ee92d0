/*
 * Merges an environment's saved unlock state into its static definition.
 */
package com.renrolor.game.data.mapper

import com.renrolor.game.data.local.database.entity.EnvironmentCollectionEntity
import com.renrolor.game.domain.model.EnvironmentDefinition

fun EnvironmentDefinition.mergeWithEntity(entity: EnvironmentCollectionEntity?): EnvironmentDefinition {
    return copy(
        isUnlocked = entity?.isUnlocked ?: (unlockCost == 0L && unlockLevel <= 1)
    )
}
