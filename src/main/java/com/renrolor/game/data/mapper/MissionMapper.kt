/*
 * Merges saved mission status and stars into a static mission definition.
 */
package com.renrolor.game.data.mapper

import com.renrolor.game.data.local.database.entity.MissionProgressEntity
import com.renrolor.game.domain.model.MissionDefinition

fun MissionDefinition.mergeWithEntity(entity: MissionProgressEntity?): MissionDefinition {
    // Without a saved row, only MS001 in chapter 1 starts AVAILABLE and every other mission starts
    // LOCKED; stars default to 0.
    val defaultStatus = if (chapter == 1 && id == "MS001") {
        "AVAILABLE"
    } else {
        "LOCKED"
    }
    return copy(
        status = entity?.status ?: defaultStatus,
        starsEarned = entity?.starsEarned ?: 0
    )
}
