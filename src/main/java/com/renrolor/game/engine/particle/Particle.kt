/*
 * Holds one particle's mutable motion, color, size, lifetime, label and flag state, so
 * ParticlePool can reuse instances instead of allocating one per spawn.
 */
package com.renrolor.game.engine.particle

class Particle {
    var posX: Float = 0f
    var posY: Float = 0f
    var posZ: Float = 0f
    var velX: Float = 0f
    var velY: Float = 0f
    var velZ: Float = 0f
    var accX: Float = 0f
    var accY: Float = 0f
    var accZ: Float = 0f
    var colorR: Float = 1f
    var colorG: Float = 1f
    var colorB: Float = 1f
    var colorA: Float = 1f
    var size: Float = 1f
    var rotation: Float = 0f
    var lifetime: Float = 0f
    var maxLifetime: Float = 0f
    var trailType: String = "NONE"
    var burstPattern: String = "SPHERE"
    var gravityMultiplier: Float = 1f
    var windMultiplier: Float = 1f
    var drag: Float = 0f
    var isAmbient: Boolean = false
    var isSmoke: Boolean = false
    /**
     * ParticlePool treats a particle whose isAlive is false as a free slot.
     */
    var isAlive: Boolean = false

    /**
     * Sets each field back to its initializer value, so a reused particle keeps nothing from its
     * last use; ParticlePool.obtain calls this before marking it alive.
     */
    fun reset() {
        posX = 0f
        posY = 0f
        posZ = 0f
        velX = 0f
        velY = 0f
        velZ = 0f
        accX = 0f
        accY = 0f
        accZ = 0f
        colorR = 1f
        colorG = 1f
        colorB = 1f
        colorA = 1f
        size = 1f
        rotation = 0f
        lifetime = 0f
        maxLifetime = 0f
        trailType = "NONE"
        burstPattern = "SPHERE"
        gravityMultiplier = 1f
        windMultiplier = 1f
        drag = 0f
        isAmbient = false
        isSmoke = false
        isAlive = false
    }
}
