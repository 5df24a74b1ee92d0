package com.renrolor.game.engine.input

import android.view.MotionEvent
import com.renrolor.game.domain.engine.IInputEngine
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.hypot

/**
 * Written on the UI thread by touches and read on the GL thread each frame, hence volatile.
 */
@Singleton
class InputEngineImpl @Inject constructor() : IInputEngine {
    @Volatile
    override var zoomScale: Float = 1f

    @Volatile
    override var cameraX: Float = 0f

    private var lastX = 0f
    private var lastSpan = 0f

    override fun handleTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastX = event.x
            MotionEvent.ACTION_POINTER_DOWN -> lastSpan = span(event)
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2) {
                // Spreading the fingers apart shows less of the world, so the scale shrinks.
                val newSpan = span(event)
                if (lastSpan > 0f && newSpan > 0f) {
                    zoomScale = (zoomScale * lastSpan / newSpan).coerceIn(0.5f, 2f)
                }
                lastSpan = newSpan
            } else {
                // A 1000 px drag moves the background by one texture width.
                cameraX += (lastX - event.x) / 1000f
                lastX = event.x
            }
            // The finger left up takes over the pan without a jump.
            MotionEvent.ACTION_POINTER_UP -> lastX = event.getX(if (event.actionIndex == 0) 1 else 0)
        }
        return true
    }

    private fun span(event: MotionEvent): Float =
        hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
}
