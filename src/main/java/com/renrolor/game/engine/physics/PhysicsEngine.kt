package com.renrolor.game.engine.physics

import com.renrolor.game.engine.particle.Particle
import kotlin.math.sin

object PhysicsEngine {
    private const val GRAVITY = -1.5f // Global downward gravity acceleration
    private const val WIND_FREQUENCY = 0.5f
    private const val MAX_WIND = 0.3f

    /**
     * Read once per update call, so every particle in a frame sees the same wind scale.
     */
    @Volatile
    var windScale: Float = 1.0f

    fun update(
        particles: Array<Particle>,
        activeCap: Int,
        dt: Float,
        elapsedTotalTime: Float
    ) {
        // Sine-wave "breeze" that pushes particles sideways in deterministic wave intervals
        val baseWindX = sin(elapsedTotalTime * WIND_FREQUENCY) * MAX_WIND * windScale

        // Only the first activeCap slots are scanned; activeCap must not exceed particles.size or
        // indexing throws.
        for (i in 0 until activeCap) {
            val p = particles[i]
            if (!p.isAlive) continue // Skip inactive particles

            // 1. Combine the particle's own acceleration with wind and gravity scaled by its multipliers
            val forceX = p.accX + (baseWindX * p.windMultiplier)
            val forceY = p.accY + (GRAVITY * p.gravityMultiplier)
            val forceZ = p.accZ

            // 2. Integration step (Symplectic Euler: update velocity, then update position)
            // v = v + a * dt
            p.velX += forceX * dt
            p.velY += forceY * dt
            p.velZ += forceZ * dt

            // 3. Apply air drag damping factor on velocities (calculated as velocity *= (1 - drag * dt))
            if (p.drag > 0.0f) {
                // Clamped so a large drag*dt never reverses velocity: drag 5 with dt 0.25 gives 1
                // - 1.25 = -0.25, clamped to 0, which stops the particle.
                val dampingFactor = (1.0f - p.drag * dt).coerceAtLeast(0.0f)
                p.velX *= dampingFactor
                p.velY *= dampingFactor
                p.velZ *= dampingFactor
            }

            // x = x + v * dt
            p.posX += p.velX * dt
            p.posY += p.velY * dt
            p.posZ += p.velZ * dt
        }
    }
}
