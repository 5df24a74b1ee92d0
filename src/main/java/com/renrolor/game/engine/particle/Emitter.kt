package com.renrolor.game.engine.particle

import android.graphics.Color
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin

/**
 * Configurable emitter that spawns particles onto a ParticlePool.
 */
class Emitter(
    x: Float,
    y: Float,
    z: Float,
    val config: EmitterConfig,
    initialAngle: Float = 90f // Default direction upward
) {
    var posX = x
    var posY = y
    var posZ = z
    var angle = initialAngle
    var elapsed = 0f
        private set
    private var spawnAccumulator = 0f
    var isFinished = false
        private set
    private var isBurstTriggered = false
    var sizeMultiplier: Float = 1.0f
    private val random = Random()

    /**
     * Updates particle emitter spawn counts and dispatches them to the particle pool.
     * @param particlePool Target pool from which fresh particles are spawned
     * @param dt Frame delta in seconds
     */
    fun update(particlePool: ParticlePool, dt: Float) {
        // Once finished, the emitter never spawns again.
        if (isFinished) return

        elapsed += dt

        // Handle Initial Burst (fires once, on the first update)
        if (!isBurstTriggered) {
            // The flag is set even when burstCount is 0, so the burst is considered only on the
            // first update. It fires even if that first dt already exceeds duration.
            isBurstTriggered = true
            if (config.burstCount > 0) {
                spawnParticles(particlePool, config.burstCount)
            }
        }

        // Handle Continuous Spawning
        if (config.spawnRate > 0 && elapsed < config.duration) {
            // Apply phase-based spawn rate multipliers for specific non-smoke durations
            val rateScale = if (config.duration == 4.5f && !config.continuous) {
                // Ramp up (0.0-1.125s) -> steady trail (1.125-3.825s) -> taper (3.825-4.5s)
                if (elapsed < config.duration * 0.25f) {
                    // The rate rises linearly from 0.1 to 1. For example, at 0.5625s, halfway
                    // through the ramp, the scale is 0.1 + 0.9 * 0.5 = 0.55.
                    0.1f + 0.9f * (elapsed / (config.duration * 0.25f))
                } else if (elapsed < config.duration * 0.85f) {
                    1.0f
                } else {
                    // At 4.1625s the progress is 0.5, so the scale is 0.5.
                    val fadeProgress = (elapsed - config.duration * 0.85f) / (config.duration * 0.15f)
                    (1.0f - fadeProgress).coerceAtLeast(0f)
                }
            } else if (config.duration == 5.5f && !config.continuous) {
                // Ramp up (0.0-1.1s) -> steady trail (1.1-5.225s) -> quick taper (5.225-5.5s)
                if (elapsed < config.duration * 0.2f) {
                    0.1f + 0.9f * (elapsed / (config.duration * 0.2f))
                } else if (elapsed < config.duration * 0.95f) {
                    1.0f
                } else {
                    val fadeProgress = (elapsed - config.duration * 0.95f) / (config.duration * 0.05f)
                    (1.0f - fadeProgress).coerceAtLeast(0f)
                }
            } else {
                1.0f
            }

            // Fractional spawns carry over between frames. For example, at rate 30 and dt 0.016,
            // the total reaches 0.48, then 0.96, then 1.44, so 1 particle spawns on the third
            // frame and 0.44 is kept.
            spawnAccumulator += config.spawnRate * rateScale * dt
            val countToSpawn = spawnAccumulator.toInt()
            if (countToSpawn > 0) {
                spawnParticles(particlePool, countToSpawn)
                // The full count is subtracted even when the pool ran out early, so dropped spawns
                // are not retried.
                spawnAccumulator -= countToSpawn
            }
        }

        // Check if emitter expired
        if (elapsed >= config.duration) {
            isFinished = true
        }
    }

    private fun spawnParticles(particlePool: ParticlePool, count: Int) {
        for (i in 0 until count) {
            val p = particlePool.obtain() ?: break

            p.posX = posX
            p.posY = posY
            p.posZ = posZ

            // Emitting angle spreadAngle randomness
            val offsetAngle = (random.nextFloat() * 2f - 1f) * (config.spreadAngle * 0.5f)
            val finalAngleRad = Math.toRadians((angle + offsetAngle).toDouble())
            // The speed is 70% to 100% of config.maxSpeed, and never below config.minSpeed.
            val speedScale = 0.7f + random.nextFloat() * 0.3f
            val speed = (config.maxSpeed * speedScale).coerceAtLeast(config.minSpeed)

            p.velX = (cos(finalAngleRad) * speed).toFloat()
            p.velY = (sin(finalAngleRad) * speed).toFloat()
            p.velZ = (random.nextFloat() * 2f - 1f) * 0.1f * speed // Gentle z bobbing
            p.accX = 0f
            p.accY = 0f
            p.accZ = 0f

            // Hex color handling or rainbow randomization
            if (config.gradientEndColorHex == "RAINBOW") {
                val neonColors = listOf(
                    0xFFFF007F.toInt(), // pink
                    0xFF00FFFF.toInt(), // cyan
                    0xFFFFEA00.toInt(), // yellow
                    0xFFFF5722.toInt(), // orange
                    0xFF00E676.toInt(), // green
                    0xFFD500F9.toInt()  // purple
                )
                // The colour choice uses Kotlin's default random, not this emitter's Random.
                val chosenColor = neonColors.random()
                p.colorR = (chosenColor shr 16 and 0xFF) / 255.0f
                p.colorG = (chosenColor shr 8 and 0xFF) / 255.0f
                p.colorB = (chosenColor and 0xFF) / 255.0f
            } else {
                try {
                    // parseColor throws on unrecognised strings, and the catch below falls back to
                    // white. The alpha in the hex value is ignored because colorA is set to 1.
                    val colorInt = Color.parseColor(config.gradientEndColorHex)
                    p.colorR = Color.red(colorInt) / 255f
                    p.colorG = Color.green(colorInt) / 255f
                    p.colorB = Color.blue(colorInt) / 255f
                } catch (e: Exception) {
                    p.colorR = 1f
                    p.colorG = 1f
                    p.colorB = 1f
                }
            }

            p.colorA = 1.0f
            // The size varies from 80% to 120% of the configured size.
            p.size = config.renderSize * sizeMultiplier * (0.8f + random.nextFloat() * 0.4f) // random size variation
            p.rotation = random.nextFloat() * 2f * Math.PI.toFloat()
            p.lifetime = 0f
            // The lifetime varies from 80% to 120% of particleLifetime.
            p.maxLifetime = config.particleLifetime * (0.8f + random.nextFloat() * 0.4f)

            p.gravityMultiplier = config.gravity
            p.windMultiplier = config.windMultiplier
            p.drag = config.drag
            p.isSmoke = config.continuous
        }
    }
}
