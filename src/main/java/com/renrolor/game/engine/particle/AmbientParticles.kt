package com.renrolor.game.engine.particle

import android.content.Context
import com.renrolor.game.core.utils.DeviceUtils
import com.renrolor.game.domain.model.PerformanceTier
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Random
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Ambient particle spawner for environment background effects (fireflies in ENV006, snow in ENV005),
 * intended to run within the standard game loop.
 */
@Singleton
class AmbientParticles @Inject constructor(
    @ApplicationContext private val context: Context,
    private val particlePool: ParticlePool
) {
    private val random = Random()

    /**
     * Tops up ambient particles for the given environment up to the device's limit.
     */
    fun update(envId: String, dt: Float) {
        // The tier is read again on every call, so a tier change takes effect on the next update.
        val tier = DeviceUtils.detectPerformanceTier(context)
        
        // Define maximum allowed parallel ambient particles for the device
        val limit = when (tier) {
            PerformanceTier.ULTRA -> 120
            PerformanceTier.HIGH -> 120
            PerformanceTier.MEDIUM -> 60
            PerformanceTier.LOW -> 0 // Disabled on low-end devices
        }

        // LOW devices return here, before the pool is scanned or anything is spawned.
        if (limit == 0) return

        // Count active ambient particles
        var currentAmbientCount = 0
        // Only the first activeCap slots are scanned for live ambient particles.
        val activeCap = particlePool.activeCap
        for (i in 0 until activeCap) {
            val p = particlePool.pool[i]
            if (p.isAlive && p.isAmbient) {
                currentAmbientCount++
            }
        }

        if (currentAmbientCount < limit) {
            // Spawning is capped at 2 per call to spread the top-up over time. For example, with
            // limit 60 and 59 alive, only 1 is spawned.
            val toSpawn = minOf(limit - currentAmbientCount, 2) // Spawn a max of 2 per frame
            for (i in 0 until toSpawn) {
                spawnAmbientParticle(envId)
            }
        }
    }

    private fun spawnAmbientParticle(envId: String) {
        // When the pool has nothing to give, this spawn is skipped without a retry.
        val p = particlePool.obtain() ?: return
        p.isAmbient = true

        // envId must match exactly. Any other id clears isAlive on the obtained particle, so it
        // does not stay alive.
        if (envId == "ENV006") {
            // Fireflies
            p.posX = (random.nextFloat() * 12f) - 6f
            p.posY = 0.5f
            p.posZ = 0f
            
            p.velX = (random.nextFloat() * 2f - 1f) * 0.15f
            p.velY = 0.25f + random.nextFloat() * 0.35f // Drift upwards gently
            p.velZ = 0f

            // Firefly golden glow
            p.colorR = 1.0f
            p.colorG = 0.65f + random.nextFloat() * 0.2f
            p.colorB = 0.1f
            p.colorA = 0.4f + random.nextFloat() * 0.5f

            p.size = 0.04f + random.nextFloat() * 0.04f
            p.maxLifetime = 6f + random.nextFloat() * 6f
            p.gravityMultiplier = 0.0f // No gravity
            p.windMultiplier = 0.15f
        } else if (envId == "ENV005") {
            // Snowflakes
            p.posX = (random.nextFloat() * 16f) - 8f
            p.posY = 10f // Spawn high, fall down later
            p.posZ = 0f
            
            // The x velocity ranges from -0.9 to -0.5 and the y velocity from -1.4 to -0.8.
            p.velX = -0.5f - random.nextFloat() * 0.4f // Drifting left
            p.velY = -0.8f - random.nextFloat() * 0.6f // Drifting down
            p.velZ = 0f

            // Near-white snowflake color
            p.colorR = 0.95f
            p.colorG = 0.97f
            p.colorB = 1.0f
            p.colorA = 0.6f + random.nextFloat() * 0.4f

            p.size = 0.03f + random.nextFloat() * 0.03f
            p.maxLifetime = 8f + random.nextFloat() * 4f
            p.gravityMultiplier = 0.0f // No gravity
            p.windMultiplier = 0.7f
        } else {
            // No ambient particles for other environments
            p.isAlive = false
        }
    }
}
