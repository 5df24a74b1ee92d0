/*
 * Tracks a camera shake and a brief zoom punch in one shared instance. trigger starts or extends
 * them, update advances both by the frame time, and getOffset returns a random offset that fades
 * with the remaining duration.
 */
package com.renrolor.game.engine.renderer

import java.util.Random
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max

@Singleton
class ScreenShake @Inject constructor() {
    private var intensity = 0f
    private var duration = 0f
    private var maxDuration = 1f
    private val random = Random()
    var blastZoomScale = 1f
        private set

    /**
     * Keeps the larger of the current and new values and resets maxDuration, so the decay restarts
     * at 1.
     */
    fun trigger(newIntensity: Float, newDuration: Float) {
        intensity = max(intensity, newIntensity)
        duration = max(duration, newDuration)
        maxDuration = duration
        if (newIntensity >= 0.1f) {
            blastZoomScale = 0.95f
        }
    }

    fun update(dt: Float) {
        if (duration > 0f) {
            duration -= dt
            if (duration <= 0f) {
                intensity = 0f
            }
        }
        if (blastZoomScale < 1f) {
            blastZoomScale += (1.0f - blastZoomScale) * 12f * dt
            if (blastZoomScale > 0.996f) blastZoomScale = 1f
        }
    }

    fun getOffset(): Pair<Float, Float> {
        if (duration <= 0f || intensity <= 0f) return Pair(0f, 0f)
        // For example, 0.2 remaining of 0.4 with intensity 0.5 gives offsets in [-0.25, 0.25]. The
        // early return prevents dividing by a maxDuration of 0.
        val currentDecay = duration / maxDuration
        val currentIntensity = intensity * currentDecay
        val offsetX = (random.nextFloat() * 2f - 1f) * currentIntensity
        val offsetY = (random.nextFloat() * 2f - 1f) * currentIntensity
        return Pair(offsetX, offsetY)
    }
}
