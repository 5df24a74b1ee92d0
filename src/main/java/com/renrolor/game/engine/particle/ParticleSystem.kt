package com.renrolor.game.engine.particle

import com.renrolor.game.domain.engine.IAudioEngine
import com.renrolor.game.engine.core.GameplayScene
import com.renrolor.game.engine.math.Vector3
import com.renrolor.game.engine.physics.PhysicsEngine
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Thread-safe particle manager handling the game loop state updates.
 * Drives emitter node chains, rocket flight, child cascades
 * and 3D flight and burst sounds.
 */
@Singleton
class ParticleSystem @Inject constructor(
    private val particlePool: ParticlePool,
    private val audioEngine: IAudioEngine,
    private val gameplayScene: GameplayScene // Receives bloom registrations
) {
    /**
     * Represents a single active Emitter within the simulation, tracking its motion.
     */
    private class ActiveEmitterNode(
        val node: EmitterNode,
        val emitter: Emitter,
        var velX: Float = 0f,
        var velY: Float = 0f,
        val fireworkId: String = "FW",
        var flightStreamId: Int = 0,
        var targetX: Float = 0f,
        var targetY: Float = 0f
    )

    // Guarded by synchronized blocks for thread-safety.
    private val activeNodes = mutableListOf<ActiveEmitterNode>()
    private var elapsedTotalTime = 0f // Passed to the physics step

    /**
     * Spawns a rocket cluster node chain.
     */
    fun addEmitterNode(
        node: EmitterNode,
        startX: Float,
        startY: Float,
        startZ: Float,
        fireworkId: String = "FW",
        targetX: Float = startX,
        targetY: Float = startY
    ) {
        val emitter = Emitter(
            x = startX + node.originOffset.x,
            y = startY + node.originOffset.y,
            z = startZ + node.originOffset.z,
            config = node.config,
            initialAngle = node.relativeAngleDeviation
        )
        
        // Initial velocities for rocket ascent toward target coordinates
        var vX = 0f
        var vY = 0f
        if (node.isRocket) {
            // Zero or negative duration skips the solve to avoid dividing by zero, so the node
            // keeps zero velocity and does not move.
            val dt = node.config.duration
            if (dt > 0f) {
                val gravity = 1.8f
                // Solves y = vY*t - 0.5*g*t^2 for t = duration. Example: start 0, target 3,
                // duration 2 gives vY = (3 + 3.6) / 2 = 3.3. Gravity must match the 1.8 used in
                // update.
                vY = (targetY - startY + 0.5f * gravity * dt * dt) / dt
                // The emitter starts at start + originOffset, so this straight-line X lands at
                // targetX + originOffset.x.
                vX = (targetX - startX) / dt
            }
        }
        
        val activeNode = ActiveEmitterNode(
            node = node,
            emitter = emitter,
            velX = vX,
            velY = vY,
            fireworkId = fireworkId
        )
        // Kept so that ON_EXPIRY rocket children aim at the same target.
        activeNode.targetX = targetX
        activeNode.targetY = targetY
        
        // Acoustic spatial flight trail hook
        if (node.isRocket || fireworkId.contains("CHAKRI") || fireworkId.contains("ANAAR")) {
            // For example, "FW_CHAKRI" plays "sfx_flight_FW_CHAKRI". Ground items whose id
            // contains CHAKRI or ANAAR also get a trail.
            val sfxFileName = "sfx_flight_$fireworkId"
            val streamId = audioEngine.playFlightSound(sfxFileName, startX, startY)
            // A stream id of 0 means no flight sound, and every stop or update call checks for it.
            activeNode.flightStreamId = streamId
        }
        
        // Only this add holds the lock. The recursive ON_START spawns below each take it
        // separately.
        synchronized(activeNodes) {
            activeNodes.add(activeNode)
        }

        // Bind ON_START daughter clusters immediately
        node.children.forEach { child ->
            if (child.triggerType == TriggerType.ON_START) {
                // ON_START children start from the parent's start point, not its offset position,
                // and share its target.
                addEmitterNode(child, startX, startY, startZ, fireworkId, targetX, targetY)
            }
        }
    }

    /**
     * Culls any active emitters near the supplied coordinates and stops their flight sounds.
     */
    fun removeActiveEmittersAt(x: Float, y: Float, radius: Float = 0.5f) {
        // Distance is measured in X/Y only, ignoring Z, and the radius test is strict.
        synchronized(activeNodes) {
            val it = activeNodes.iterator()
            while (it.hasNext()) {
                val activeNode = it.next()
                val emitter = activeNode.emitter
                val dx = emitter.posX - x
                val dy = emitter.posY - y
                val dist = sqrt(dx * dx + dy * dy)
                if (dist < radius) {
                    if (activeNode.flightStreamId != 0) {
                        // The sound is stopped before removal so the stream is not left playing
                        // without an owner.
                        audioEngine.stopFlightSound(activeNode.flightStreamId)
                    }
                    it.remove()
                }
            }
        }
    }

    /**
     * Applies a size multiplier to emitters near the specified position.
     */
    fun setEmitterSizeMultiplierAt(x: Float, y: Float, scale: Float, radius: Float = 0.5f) {
        synchronized(activeNodes) {
            for (activeNode in activeNodes) {
                val emitter = activeNode.emitter
                val dx = emitter.posX - x
                val dy = emitter.posY - y
                val dist = sqrt(dx * dx + dy * dy)
                if (dist < radius) {
                    emitter.sizeMultiplier = scale
                }
            }
        }
    }

    fun getActiveRocketPositions(fireworkId: String): List<Vector3> {
        // The positions are copied inside the lock, so callers get a snapshot they can read
        // without locking.
        return synchronized(activeNodes) {
            activeNodes
                .filter { it.node.isRocket && it.fireworkId == fireworkId }
                .map { Vector3(it.emitter.posX, it.emitter.posY, it.emitter.posZ) }
        }
    }

    /**
     * Game loop step handling physics, expiries, and child cascades.
     */
    fun update(dt: Float) {
        // Locks are taken in the order particlePool, then activeNodes, here and in clear(), so the
        // two cannot deadlock each other.
        synchronized(particlePool) {
            elapsedTotalTime += dt
            // Children are buffered because adding to activeNodes while its iterator is open would
            // throw. They first move on the next frame.
            val collectedChildren = mutableListOf<ActiveEmitterNode>()
            // The ON_START children of those, started with them once the iteration is over.
            val startedGrandchildren = mutableListOf<() -> Unit>()

            synchronized(activeNodes) {
                // 1. Advance physics for emitter nodes
                val iterator = activeNodes.iterator()
                while (iterator.hasNext()) {
                    val activeNode = iterator.next()
                    val node = activeNode.node
                    val emitter = activeNode.emitter

                    if (node.isRocket) {
                        // Check if this is our bending Butterfly rocket
                        if (activeNode.fireworkId == "FW_BUTTERFLY") {
                            // Add zigzag wriggle to its X and Y velocity
                            activeNode.velX += (Random.nextFloat() - 0.5f) * 12f * dt
                            // Each axis shifts by between -6 and +6 units/s per second of flight.
                            activeNode.velY += (Random.nextFloat() - 0.5f) * 12f * dt
                        }
                        // Rise upwards smoothly
                        emitter.posX += activeNode.velX * dt
                        // Position is advanced with the velocity from before gravity is applied.
                        // This makes the rocket reach about 0.5*1.8*duration*dt above the solved
                        // height.
                        emitter.posY += activeNode.velY * dt
                        // Decay velocity over flight (gravity)
                        activeNode.velY -= (1.8f * dt) 
                        
                        // Update mobile 3D flight sound
                        if (activeNode.flightStreamId != 0) {
                            audioEngine.updateFlightSound(activeNode.flightStreamId, emitter.posX, emitter.posY)
                        }
                    }

                    // For spinning items, rotate angles continuously
                    if (activeNode.fireworkId == "FW_CHAKRI" ||
                        activeNode.fireworkId == "FW_DIWALI_CHAKRI" ||
                        activeNode.fireworkId == "FW_HELICOPTER" ||
                        activeNode.fireworkId == "FW_CATHERINE_WHEEL" ||
                        activeNode.fireworkId == "FW_BUTTERFLY"
                    ) {
                        // 1080 degrees/s is three turns per second, or 18 degrees per frame at 60
                        // fps.
                        emitter.angle = (emitter.angle + 1080f * dt) % 360f
                    }

                    // Run pool seeding & decay step
                    emitter.update(particlePool, dt)

                    // 2. Process expiries and child cascades
                    if (emitter.isFinished) {
                        // Stop mobile flight trail if rocket burst
                        if (activeNode.flightStreamId != 0) {
                            audioEngine.stopFlightSound(activeNode.flightStreamId)
                        }
                        
                        // The parent's final emitter position remains the origin for its children
                        // below.
                        iterator.remove()

                        // Register the burst with the gameplay scene
                        if (node.isRocket) {
                            // Only rockets register a bloom. Ground emitters expire without one.
                            gameplayScene.registerBloom(activeNode.fireworkId, emitter.posX, emitter.posY)
                        }

                        // Trigger explosion 3D SFX. An ON_EXPIRY node was heard when it spawned.
                        val baseSound = node.bloomSound
                        if (baseSound != null && node.triggerType != TriggerType.ON_EXPIRY) {
                            // Generic "sfx_burst" sounds map to a per-firework blast, for example
                            // "sfx_blast_FW_BUTTERFLY". The default id "FW" lacks the underscore,
                            // so it keeps the base sound.
                            val finalBloomSound = if (activeNode.fireworkId.startsWith("FW_") && baseSound.startsWith("sfx_burst")) {
                                "sfx_blast_${activeNode.fireworkId}"
                            } else {
                                baseSound
                            }
                            audioEngine.playSound3D(finalBloomSound, 1.0f, 1.0f, emitter.posX, emitter.posY)
                        }

                        // Spawn daughter clusters into the collectedChildren queue
                        for (i in 0 until node.children.size) {
                            val childNode = node.children[i]
                            if (childNode.triggerType == TriggerType.ON_EXPIRY) {
                                val childEmitter = Emitter(
                                    x = emitter.posX + childNode.originOffset.x,
                                    y = emitter.posY + childNode.originOffset.y,
                                    z = emitter.posZ + childNode.originOffset.z,
                                    config = childNode.config,
                                    initialAngle = childNode.relativeAngleDeviation
                                )
                                
                                // Custom burst audio fallback
                                val childBaseSound = childNode.bloomSound
                                if (childBaseSound != null) {
                                    val finalBloomSound = if (activeNode.fireworkId.startsWith("FW_") && childBaseSound.startsWith("sfx_burst")) {
                                        "sfx_blast_${activeNode.fireworkId}"
                                    } else {
                                        childBaseSound
                                    }
                                    // This sound plays when the child spawns, at its offset
                                    // position.
                                    audioEngine.playSound3D(finalBloomSound, 1.0f, 1.0f, childEmitter.posX, childEmitter.posY)
                                }

                                // Calculate ascent velocities for bursting rockets
                                var cVelX = 0f
                                var cVelY = 0f
                                if (childNode.isRocket) {
                                    val childDt = childNode.config.duration
                                    if (childDt > 0f) {
                                        val gravity = 1.8f
                                        // Unlike addEmitterNode, this solves from the child's
                                        // actual position, so it aims exactly at the inherited
                                        // target.
                                        cVelY = (activeNode.targetY - childEmitter.posY + 0.5f * gravity * childDt * childDt) / childDt
                                        cVelX = (activeNode.targetX - childEmitter.posX) / childDt
                                    }
                                }

                                val childActiveNode = ActiveEmitterNode(
                                    node = childNode,
                                    emitter = childEmitter,
                                    velX = cVelX,
                                    velY = cVelY,
                                    fireworkId = activeNode.fireworkId
                                )
                                childActiveNode.targetX = activeNode.targetX
                                childActiveNode.targetY = activeNode.targetY

                                // Flight sound for child rockets and spinning ground items
                                if (childNode.isRocket || activeNode.fireworkId.contains("CHAKRI") || activeNode.fireworkId.contains("ANAAR")) {
                                    // Children reuse the root firework's id, so they get the same
                                    // flight sound name.
                                    val sfxFileName = "sfx_flight_${activeNode.fireworkId}"
                                    val streamId = audioEngine.playFlightSound(sfxFileName, childEmitter.posX, childEmitter.posY)
                                    childActiveNode.flightStreamId = streamId
                                }
                                
                                collectedChildren.add(childActiveNode)
                                // As in addEmitterNode, its ON_START children start from its start
                                // point and share its target.
                                childNode.children.filter { it.triggerType == TriggerType.ON_START }.forEach { grandchild ->
                                    startedGrandchildren += { addEmitterNode(grandchild, emitter.posX, emitter.posY, emitter.posZ, activeNode.fireworkId, activeNode.targetX, activeNode.targetY) }
                                }
                            }
                        }
                    }
                }

                // Inject daughter children into active registry
                activeNodes.addAll(collectedChildren)
                startedGrandchildren.forEach { it() }
            }

            // 3. Decay individual lifetimes & sizing in the ParticlePool
            val activeCap = particlePool.activeCap
            // Only the first activeCap slots are scanned.
            for (i in 0 until activeCap) {
                val p = particlePool.pool[i]
                if (!p.isAlive) continue

                p.lifetime += dt
                // Since lifetime only grows by dt, a zero maxLifetime dies here and never reaches
                // the division below.
                if (p.lifetime >= p.maxLifetime) {
                    p.isAlive = false
                } else {
                    val lifeFraction = p.lifetime / p.maxLifetime
                    if (p.isSmoke) {
                        // Fade out the smoke with a quadratic curve
                        val alphaDecay = (1f - lifeFraction) * (1f - lifeFraction)
                        // At half life, alpha is 0.25 * 0.12 = 0.03.
                        p.colorA = (alphaDecay.coerceIn(0f, 1f)) * 0.12f // Extremely low peak opacity
                        p.size += dt * 0.9f // Billowing scale
                    } else if (!p.isAmbient && lifeFraction > 0.6f) {
                        // Fade out standard sparks color in the final 40% of their life
                        val fade = (1f - lifeFraction) / 0.4f
                        // This is continuous with full opacity: 1 at 60%, 0.5 at 80% and 0 at
                        // death. Ambient sparks keep their alpha.
                        p.colorA = fade.coerceIn(0f, 1f)
                    }
                }
            }

            // 4. Advance particle simulation physics
            PhysicsEngine.update(particlePool.pool, activeCap, dt, elapsedTotalTime)
        }
    }

    /**
     * Flight streams are stopped before the list is dropped, and the clock is reset for the
     * physics step.
     */
    fun clear() {
        synchronized(particlePool) {
            synchronized(activeNodes) {
                activeNodes.forEach { node ->
                    if (node.flightStreamId != 0) {
                        audioEngine.stopFlightSound(node.flightStreamId)
                    }
                }
                activeNodes.clear()
            }
            particlePool.clear()
            elapsedTotalTime = 0f
        }
    }
}
