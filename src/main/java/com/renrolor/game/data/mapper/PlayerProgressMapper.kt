package com.renrolor.game.data.mapper

import com.renrolor.game.data.local.database.entity.PlayerProgressEntity
import com.renrolor.game.domain.model.PlayerProgress

fun PlayerProgressEntity.toDomain(): PlayerProgress {
    return PlayerProgress(
        level = level,
        xp = xp,
        totalSparkles = totalSparkles,
        totalStars = totalStars,
        totalFestivalCoins = totalFestivalCoins,
        totalLaunches = totalLaunches,
        streakDays = streakDays,
        lastPlayDate = lastPlayDate
    )
}

/**
 * Without arguments, every entity gets id 1 and updatedAt set to the current wall-clock
 * milliseconds at call time.
 */
fun PlayerProgress.toEntity(
    id: Long = 1L,
    updatedAt: Long = System.currentTimeMillis()
): PlayerProgressEntity {
    return PlayerProgressEntity(
        id = id,
        level = level,
        xp = xp,
        totalSparkles = totalSparkles,
        totalStars = totalStars,
        totalFestivalCoins = totalFestivalCoins,
        totalLaunches = totalLaunches,
        streakDays = streakDays,
        lastPlayDate = lastPlayDate,
        updatedAt = updatedAt
    )
}
