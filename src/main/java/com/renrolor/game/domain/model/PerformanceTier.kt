package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

/**
 * Performance tier with its particle limit.
 */
@Serializable
enum class PerformanceTier(val maxParticles: Int) {
    /**
     * Each lower tier halves the particle cap, from 8192 to 1024.
     */
    ULTRA(8192),
    HIGH(4096),
    MEDIUM(2048),
    LOW(1024)
}
