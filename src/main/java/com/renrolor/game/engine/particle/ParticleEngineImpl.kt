/*
 * Implements IParticleEngine over a shared ParticlePool and ParticleSystem: a spawn fills a pooled
 * particle from raw parameters, while updating and clearing go to ParticleSystem.
 */
package com.renrolor.game.engine.particle

import com.renrolor.game.domain.engine.IParticleEngine
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ParticleEngineImpl @Inject constructor(
    private val particlePool: ParticlePool,
    private val particleSystem: ParticleSystem
) : IParticleEngine {

    override fun spawnParticle(
        posX: Float, posY: Float, posZ: Float,
        velX: Float, velY: Float, velZ: Float,
        accX: Float, accY: Float, accZ: Float,
        colorHex: String, alpha: Float, size: Float, lifetime: Float, maxLifetime: Float,
        trailType: String?, burstPattern: String?
    ) {
        // Locks the same ParticlePool instance that its @Synchronized methods lock, so obtaining
        // and filling a particle is one step with respect to them.
        synchronized(particlePool) {
            // When every slot below activeCap is alive, obtain returns null and the spawn is
            // dropped without error.
            val p = particlePool.obtain() ?: return
            p.posX = posX
            p.posY = posY
            p.posZ = posZ
            p.velX = velX
            p.velY = velY
            p.velZ = velZ
            p.accX = accX
            p.accY = accY
            p.accZ = accZ

            try {
                // For a readable string such as #FF8000 the channels become 1, 128/255 ≈ 0.502 and
                // 0; parseColor throws on strings it cannot read, which fall back to white.
                val color = android.graphics.Color.parseColor(colorHex)
                p.colorR = android.graphics.Color.red(color) / 255f
                p.colorG = android.graphics.Color.green(color) / 255f
                p.colorB = android.graphics.Color.blue(color) / 255f
            } catch (e: Exception) {
                p.colorR = 1f
                p.colorG = 1f
                p.colorB = 1f
            }
            p.colorA = alpha
            p.size = size
            p.lifetime = lifetime
            p.maxLifetime = maxLifetime
            // A null label keeps the value that reset set, "NONE" or "SPHERE".
            p.trailType = trailType ?: p.trailType
            p.burstPattern = burstPattern ?: p.burstPattern
        }
    }

    override fun update(dt: Float) {
        particleSystem.update(dt)
    }

    override fun getActiveParticles(): List<Particle> {
        return synchronized(particlePool) {
            particlePool.pool.filter { it.isAlive }
        }
    }

    override fun clearParticles() {
        particleSystem.clear()
    }
}
