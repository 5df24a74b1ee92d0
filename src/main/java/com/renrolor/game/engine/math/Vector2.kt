package com.renrolor.game.engine.math

import kotlin.math.sqrt

/**
 * Value class (inline) para posiciones 2D.
 * X se guarda en los 32 bits altos y Y en los 32 bits bajos de un Long.
 */
@JvmInline
value class Vector2(val packed: Long) {
    val x: Float get() = Float.fromBits((packed shr 32).toInt())
    val y: Float get() = Float.fromBits((packed and 0xFFFFFFFFL).toInt())

    /**
     * Raw bits keep -0f and NaN intact. Masking y stops its sign bit from spreading over the upper
     * x half.
     */
    constructor(x: Float = 0f, y: Float = 0f) : this(
        (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
    )

    // Operaciones matemáticas
    operator fun plus(other: Vector2) = Vector2(x + other.x, y + other.y)
    operator fun minus(other: Vector2) = Vector2(x - other.x, y - other.y)
    operator fun times(scalar: Float) = Vector2(x * scalar, y * scalar)
    
    fun dot(other: Vector2): Float = x * other.x + y * other.y
    fun length(): Float = sqrt(x * x + y * y)
    
    fun normalize(): Vector2 {
        val len = length()
        // The zero vector is returned unchanged, not NaN.
        return if (len > 0) this * (1f / len) else this
    }
}
