package com.renrolor.game.domain.engine

import android.view.MotionEvent

/**
 * Touch input on the game view: one finger pans the camera sideways, two fingers pinch to zoom.
 */
interface IInputEngine {
    /**
     * Multiplies the visible world size: 1 shows the default view, above 1 shows more of the sky.
     */
    var zoomScale: Float

    /**
     * Sideways camera offset, in background texture widths, used for the parallax layers.
     */
    var cameraX: Float

    /**
     * Returns true when the event was used, so the view keeps receiving the gesture.
     */
    fun handleTouchEvent(event: MotionEvent): Boolean
}
