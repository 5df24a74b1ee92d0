/*
 * Preallocates a fixed array of particles and hands out dead ones from the first activeCap slots,
 * with the cap set by the performance tier. Every public method synchronizes on the pool instance,
 * the lock ParticleEngineImpl also takes.
 */
package com.renrolor.game.engine.particle

import com.renrolor.game.domain.model.PerformanceTier
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ParticlePool @Inject constructor() {
    companion object {
        private const val MAX_TOTAL_CAPACITY = 8192
    }

    val pool: Array<Particle> = Array(MAX_TOTAL_CAPACITY) { Particle() }
    private val activeParticlesList: ArrayList<Particle> = ArrayList(MAX_TOTAL_CAPACITY)
    
    // Capped size selected by Performance Tier
    var activeCap: Int = PerformanceTier.MEDIUM.maxParticles
        @Synchronized get
        private set

    @Synchronized
    fun setPerformanceTier(tier: PerformanceTier) {
        // Clearing after a cap change resets every slot, so no live particle remains above a
        // lowered cap.
        activeCap = tier.maxParticles
        clear()
    }

    @Synchronized
    fun obtain(): Particle? {
        // Linear scan to find a dead particle up to current active cap
        for (i in 0 until activeCap) {
            val p = pool[i]
            if (!p.isAlive) {
                p.reset()
                p.isAlive = true
                return p
            }
        }
        return null
    }

    @Synchronized
    fun getActiveParticles(): List<Particle> {
        val activeList = ArrayList<Particle>()
        // Reads only up to activeCap, so the list holds at most the current tier's maxParticles
        // entries.
        for (i in 0 until activeCap) {
            val p = pool[i]
            if (p.isAlive) {
                activeList.add(p)
            }
        }
        return activeList
    }

    @Synchronized
    fun clear() {
        for (i in 0 until MAX_TOTAL_CAPACITY) {
            pool[i].reset()
        }
        activeParticlesList.clear()
    }
}
