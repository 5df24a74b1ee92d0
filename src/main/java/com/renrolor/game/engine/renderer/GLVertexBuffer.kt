package com.renrolor.game.engine.renderer

import android.opengl.GLES31
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * VBO/VAO buffer structure supporting instanced rendering.
 */
class GLVertexBuffer(val maxInstances: Int = 8192) {

    private var vaoId: Int = 0
    private var quadVboId: Int = 0
    private var instanceVboId: Int = 0
    private var eboId: Int = 0

    // 9 floats per instance slot (2 translation, 2 size, 4 uvRect, 1 rotation)
    private val floatsPerInstance = 9
    /**
     * 9 floats x 4 bytes = 36-byte stride. Record layout by byte offset, as mapped below:
     * translation 0, uvRect 8, sizeX 24, sizeY 28, rotation 32. With the default 8192 instances,
     * both buffers hold 294,912 bytes.
     */
    private val stride = floatsPerInstance * 4

    // Preallocated instance buffer reused for every update
    private val instanceDataBuffer: FloatBuffer = ByteBuffer.allocateDirect(maxInstances * stride)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    init {
        // Create the VAO and its quad, index and instance buffers
        setupBuffers()
    }

    private fun setupBuffers() {
        // 1. Create and bind VAO
        val vaos = IntArray(1)
        // Runs during construction, so the object must be created with a current GL context.
        GLES31.glGenVertexArrays(1, vaos, 0)
        vaoId = vaos[0]

        val buffers = IntArray(3)
        GLES31.glGenBuffers(3, buffers, 0)
        quadVboId = buffers[0]
        eboId = buffers[1]
        instanceVboId = buffers[2]

        // The VAO must be bound before the element buffer, because the element array binding is
        // recorded in the VAO.
        GLES31.glBindVertexArray(vaoId)

        // 2. Setup Quad Vertex Buffer (Static)
        // Layout: [position_x, position_y, uv_x, uv_y]
        GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER, quadVboId)
        // Unit quad centred on the origin, so scaling by the instance size grows it about its
        // translation. V is flipped (top edge v = 0) to match bitmaps uploaded top row first.
        val quadData = floatArrayOf(
            // X    Y    U    V
            -0.5f, -0.5f, 0.0f, 1.0f, // Bottom-Left
             0.5f, -0.5f, 1.0f, 1.0f, // Bottom-Right
             0.5f,  0.5f, 1.0f, 0.0f, // Top-Right
            -0.5f,  0.5f, 0.0f, 0.0f  // Top-Left
        )
        val quadBuffer = ByteBuffer.allocateDirect(quadData.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        quadBuffer.put(quadData).position(0)
        GLES31.glBufferData(GLES31.GL_ARRAY_BUFFER, quadData.size * 4, quadBuffer, GLES31.GL_STATIC_DRAW)

        // 3. Setup Element Buffer (Indices)
        GLES31.glBindBuffer(GLES31.GL_ELEMENT_ARRAY_BUFFER, eboId)
        // Two counter-clockwise triangles, 0-1-2 and 2-3-0, stored as unsigned ints.
        val indices = intArrayOf(0, 1, 2, 2, 3, 0)
        val indicesBuffer = ByteBuffer.allocateDirect(indices.size * 4).order(ByteOrder.nativeOrder()).asIntBuffer()
        indicesBuffer.put(indices).position(0)
        GLES31.glBufferData(GLES31.GL_ELEMENT_ARRAY_BUFFER, indices.size * 4, indicesBuffer, GLES31.GL_STATIC_DRAW)

        // 4. Map Quad Vertex Attributes
        // Attribute 0: vec2 position
        GLES31.glEnableVertexAttribArray(0)
        // glVertexAttribPointer captures the buffer bound to GL_ARRAY_BUFFER. Attributes 0 and 1
        // read from the quad buffer, 2 to 6 from the instance buffer. Stride 16 = 4 floats per
        // vertex.
        GLES31.glVertexAttribPointer(0, 2, GLES31.GL_FLOAT, false, 16, 0)

        // Attribute 1: vec2 uv
        GLES31.glEnableVertexAttribArray(1)
        GLES31.glVertexAttribPointer(1, 2, GLES31.GL_FLOAT, false, 16, 8)

        // 5. Setup Instance Vertex Buffer (Dynamic)
        GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER, instanceVboId)
        // Storage for maxInstances records is allocated once with no data; updates overwrite it
        // with glBufferSubData.
        GLES31.glBufferData(GLES31.GL_ARRAY_BUFFER, maxInstances * stride, null, GLES31.GL_DYNAMIC_DRAW)

        // Map Instance Vertex Attributes
        // Attribute 2: vec2 translation (loc 2)
        GLES31.glEnableVertexAttribArray(2)
        GLES31.glVertexAttribPointer(2, 2, GLES31.GL_FLOAT, false, stride, 0)
        // Divisor 1 advances the attribute once per instance instead of once per vertex.
        GLES31.glVertexAttribDivisor(2, 1) // Advance per instance

        // Attribute 3: vec4 uvRect (loc 3)
        GLES31.glEnableVertexAttribArray(3)
        GLES31.glVertexAttribPointer(3, 4, GLES31.GL_FLOAT, false, stride, 8)
        GLES31.glVertexAttribDivisor(3, 1) // Advance per instance

        // Attribute 4: float sizeX (loc 4)
        GLES31.glEnableVertexAttribArray(4)
        GLES31.glVertexAttribPointer(4, 1, GLES31.GL_FLOAT, false, stride, 24)
        GLES31.glVertexAttribDivisor(4, 1) // Advance per instance

        // Attribute 5: float sizeY (loc 5)
        GLES31.glEnableVertexAttribArray(5)
        GLES31.glVertexAttribPointer(5, 1, GLES31.GL_FLOAT, false, stride, 28)
        GLES31.glVertexAttribDivisor(5, 1) // Advance per instance

        // Attribute 6: float rotation (loc 6)
        GLES31.glEnableVertexAttribArray(6)
        GLES31.glVertexAttribPointer(6, 1, GLES31.GL_FLOAT, false, stride, 32)
        GLES31.glVertexAttribDivisor(6, 1) // Advance per instance

        // Unbind VAO
        GLES31.glBindVertexArray(0)
    }

    fun bind() {
        GLES31.glBindVertexArray(vaoId)
    }

    fun unbind() {
        GLES31.glBindVertexArray(0)
    }

    /**
     * Uploads the first [count] instances of [data] to the GPU instance buffer
     */
    fun updateInstanceData(data: FloatArray, count: Int) {
        // The GL_ARRAY_BUFFER binding is not VAO state, so this upload needs no bind(). count must
        // not exceed maxInstances, and data must hold at least 9 x count floats, or put throws. A
        // count of 0 uploads nothing.
        GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER, instanceVboId)
        instanceDataBuffer.clear()
        instanceDataBuffer.put(data, 0, floatsPerInstance * count)
        // Rewinding makes GL read from the first float.
        instanceDataBuffer.position(0)
        GLES31.glBufferSubData(GLES31.GL_ARRAY_BUFFER, 0, stride * count, instanceDataBuffer)
    }

    fun release() {
        val vaos = intArrayOf(vaoId)
        GLES31.glDeleteVertexArrays(1, vaos, 0)
        val buffers = intArrayOf(quadVboId, eboId, instanceVboId)
        GLES31.glDeleteBuffers(3, buffers, 0)
    }
}
