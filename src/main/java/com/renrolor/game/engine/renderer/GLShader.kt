/*
 * Compiles a vertex and fragment source pair into an OpenGL ES program when constructed, and wraps
 * binding it and uploading uniforms. The init block compiles both stages through compileShader,
 * links them through linkProgram only if both compiled, and then deletes the stage objects. Any
 * failure is logged and leaves programId at 0. Each setUniform looks its name up through
 * getUniformLocation and uploads only when the location is not -1. The program must be made
 * current with use before setting uniforms.
 */
package com.renrolor.game.engine.renderer

import android.opengl.GLES31
import com.renrolor.game.engine.math.Matrix4
import com.renrolor.game.engine.math.Vector2
import com.renrolor.game.engine.math.Vector3
import timber.log.Timber

class GLShader(vertexSource: String, fragmentSource: String) {

    /**
     * Holds the linked program name, or 0 when creation, compilation or linking failed, or after
     * delete. Code outside this class can read it but cannot change it.
     */
    var programId: Int = 0
        private set

    init {
        val vertexShader = compileShader(GLES31.GL_VERTEX_SHADER, vertexSource)
        val fragmentShader = compileShader(GLES31.GL_FRAGMENT_SHADER, fragmentSource)
        // Linking is tried only when both stages compiled; otherwise programId stays 0.
        if (vertexShader != 0 && fragmentShader != 0) {
            programId = linkProgram(vertexShader, fragmentShader)
        }
        // A linked program keeps what it needs, so the stages go now; deleting 0 does nothing.
        GLES31.glDeleteShader(vertexShader)
        GLES31.glDeleteShader(fragmentShader)
    }

    fun use() {
        if (programId != 0) {
            GLES31.glUseProgram(programId)
        }
    }

    /**
     * Selects program 0, which unbinds whatever program is current; it does not free this program,
     * which only delete does.
     */
    fun release() {
        GLES31.glUseProgram(0)
    }

    /**
     * Looks the name up again on every call, with no caching. GL returns -1 for a name that is not
     * an active uniform, and each setUniform skips the upload in that case.
     */
    fun getUniformLocation(name: String): Int {
        return GLES31.glGetUniformLocation(programId, name)
    }

    fun setUniform(name: String, value: Float) {
        val loc = getUniformLocation(name)
        if (loc != -1) GLES31.glUniform1f(loc, value)
    }

    fun setUniform(name: String, value: Int) {
        val loc = getUniformLocation(name)
        if (loc != -1) GLES31.glUniform1i(loc, value)
    }

    fun setUniform(name: String, value: Vector2) {
        val loc = getUniformLocation(name)
        if (loc != -1) GLES31.glUniform2f(loc, value.x, value.y)
    }

    fun setUniform(name: String, value: Vector3) {
        val loc = getUniformLocation(name)
        if (loc != -1) GLES31.glUniform3f(loc, value.x, value.y, value.z)
    }

    fun setUniform(name: String, x: Float, y: Float, z: Float, w: Float) {
        val loc = getUniformLocation(name)
        if (loc != -1) GLES31.glUniform4f(loc, x, y, z, w)
    }

    /**
     * Uploads one matrix from matrix.values starting at index 0 with transpose false, so GL reads
     * the values in column-major order.
     */
    fun setUniform(name: String, matrix: Matrix4) {
        val loc = getUniformLocation(name)
        if (loc != -1) {
            GLES31.glUniformMatrix4fv(loc, 1, false, matrix.values, 0)
        }
    }

    fun getAttribLocation(name: String): Int {
        return GLES31.glGetAttribLocation(programId, name)
    }

    /**
     * Returns a compiled shader name, or 0 after logging. A shader that fails to compile is
     * deleted here, so the caller only has to handle the 0.
     */
    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES31.glCreateShader(type)
        if (shader == 0) {
            Timber.e("Could not create GL shader of type $type")
            return 0
        }
        GLES31.glShaderSource(shader, source)
        GLES31.glCompileShader(shader)

        val compiled = IntArray(1)
        GLES31.glGetShaderiv(shader, GLES31.GL_COMPILE_STATUS, compiled, 0)
        if (compiled[0] == 0) {
            val log = GLES31.glGetShaderInfoLog(shader)
            Timber.e("GL shader compilation failed of type $type: $log")
            GLES31.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    /**
     * Returns a linked program name, or 0 after logging. The stages stay attached, and the deletes
     * in init only flag them until this program is deleted.
     */
    private fun linkProgram(vertexShader: Int, fragmentShader: Int): Int {
        val program = GLES31.glCreateProgram()
        if (program == 0) {
            Timber.e("Could not create GL program")
            return 0
        }
        GLES31.glAttachShader(program, vertexShader)
        GLES31.glAttachShader(program, fragmentShader)
        GLES31.glLinkProgram(program)

        val linked = IntArray(1)
        GLES31.glGetProgramiv(program, GLES31.GL_LINK_STATUS, linked, 0)
        if (linked[0] == 0) {
            val log = GLES31.glGetProgramInfoLog(program)
            Timber.e("GL program linking failed: $log")
            GLES31.glDeleteProgram(program)
            return 0
        }
        return program
    }

    /**
     * Zeroing programId makes a second delete a no-op and makes use skip binding.
     */
    fun delete() {
        if (programId != 0) {
            GLES31.glDeleteProgram(programId)
            programId = 0
        }
    }
}
