package com.renrolor.game.engine.math

/**
 * Position or colour with three float components, e.g. an emitter offset or a shader uniform.
 */
data class Vector3(val x: Float, val y: Float, val z: Float)
