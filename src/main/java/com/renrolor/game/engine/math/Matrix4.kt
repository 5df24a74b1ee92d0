/*
 * Holds a 4x4 transform in a 16-float array stored column by column, with translation in elements
 * 12 to 14. Translate, scale and rotate each build a fresh matrix and post-multiply it, so the
 * latest call acts on points first; ortho overwrites everything instead.
 */
package com.renrolor.game.engine.math

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Matrix4 {
    val values = FloatArray(16)

    init {
        identity()
    }

    fun identity() {
        for (i in 0..15) {
            // Indices 0, 5, 10 and 15 form the diagonal; they are the only ones in 0 to 15
            // divisible by 5.
            values[i] = if (i % 5 == 0) 1f else 0f
        }
    }

    fun translate(tx: Float, ty: Float, tz: Float) {
        val m = Matrix4()
        m.values[12] = tx
        m.values[13] = ty
        m.values[14] = tz
        multiply(m)
    }

    fun scale(sx: Float, sy: Float, sz: Float) {
        val m = Matrix4()
        m.values[0] = sx
        m.values[5] = sy
        m.values[10] = sz
        multiply(m)
    }

    fun rotate(angleDeg: Float, rx: Float, ry: Float, rz: Float) {
        val angle = 0.017453292f * angleDeg // grados a radianes
        val c = cos(angle)
        val s = sin(angle)
        val nd = sqrt(rx * rx + ry * ry + rz * rz)
        // A zero-length axis cannot be normalized, so the matrix is left unchanged.
        if (nd == 0f) return
        val x = rx / nd
        val y = ry / nd
        val z = rz / nd

        val m = Matrix4()
        val oc = 1f - c

        m.values[0] = x * x * oc + c
        m.values[1] = x * y * oc + z * s
        m.values[2] = z * x * oc - y * s

        m.values[4] = x * y * oc - z * s
        m.values[5] = y * y * oc + c
        m.values[6] = y * z * oc + x * s

        m.values[8] = z * x * oc + y * s
        m.values[9] = y * z * oc - x * s
        m.values[10] = z * z * oc + c

        multiply(m)
    }

    fun multiply(other: Matrix4) {
        // Sums go to a scratch array because values is still read while each one is built; row i,
        // column j sits at j * 4 + i.
        val temp = FloatArray(16)
        for (i in 0..3) {
            for (j in 0..3) {
                var sum = 0f
                for (k in 0..3) {
                    sum += values[k * 4 + i] * other.values[j * 4 + k]
                }
                temp[j * 4 + i] = sum
            }
        }
        temp.copyInto(values)
    }

    /**
     * Construye una proyección ortográfica.
     */
    fun ortho(left: Float, right: Float, bottom: Float, top: Float, near: Float, far: Float) {
        identity()
        val rl = right - left
        val tb = top - bottom
        val fn = far - near

        // A zero-width range would divide by zero, so only the identity set above remains.
        if (rl == 0f || tb == 0f || fn == 0f) return

        values[0] = 2f / rl
        values[5] = 2f / tb
        values[10] = -2f / fn

        values[12] = -(right + left) / rl
        values[13] = -(top + bottom) / tb
        values[14] = -(far + near) / fn
    }
}
