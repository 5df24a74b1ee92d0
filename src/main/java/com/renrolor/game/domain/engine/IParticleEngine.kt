/*
 * Defines the particle system contract: callers spawn particles with full motion and visual state,
 * advance them by a time step, read the live set or clear it.
 */
package com.renrolor.game.domain.engine

import com.renrolor.game.engine.particle.Particle

interface IParticleEngine {
    fun update(dt: Float)
    fun spawnParticle(
        posX: Float, posY: Float, posZ: Float,
        velX: Float, velY: Float, velZ: Float,
        accX: Float, accY: Float, accZ: Float,
        colorHex: String, alpha: Float, size: Float,
        lifetime: Float, maxLifetime: Float,
        trailType: String?, burstPattern: String?
    )
    fun getActiveParticles(): List<Particle>
    fun clearParticles()
}
