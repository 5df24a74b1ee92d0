/*
 * Draws a full-screen background quad each frame, either as a plain two-colour vertical gradient
 * or as that gradient with up to five textured, tinted, scrolling parallax layers over it.
 * Construction builds one VAO/VBO quad and compiles a shader. Each draw call then eases the zoom
 * and vertical shift toward their targets, sets uniforms and issues one draw per layer. GL objects
 * are created in init and freed in release, so both must run on a thread with a current GL
 * context, with draw calls only in between. The colour tables are keyed by environment id strings,
 * and sceneStyle recolours them.
 */
package com.renrolor.game.engine.renderer

import android.opengl.GLES31
import com.renrolor.game.engine.math.Vector2
import com.renrolor.game.engine.scene.SceneManager
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Owns one quad's GL buffers and one shader. It keeps the eased zoom and vertical offset between
 * draw calls, so one instance should serve a single continuous background.
 */
class BackgroundRenderer {
    /**
     * Stays null only if construction never reached the shader line. draw checks it and does
     * nothing while it is null.
     */
    private var shader: GLShader? = null
    private var vaoId = 0
    private var quadVboId = 0
    // Animated zoom and vertical offset interpolants
    private var currentScale = 1.0f
    /**
     * Both fields start at their non-gameplay targets (scale 1, offset 0), so the first frames
     * show no zoom.
     */
    private var currentYOffset = 0.0f

    /**
     * Buffers are set up before the shader is built. Neither step depends on the other, but both
     * issue GL calls at construction time.
     */
    init {
        setupBuffers()
        shader = GLShader(VERTEX_SRC, FRAGMENT_SRC)
    }

    private fun setupBuffers() {
        val vaos = IntArray(1)
        GLES31.glGenVertexArrays(1, vaos, 0)
        vaoId = vaos[0]

        val vbos = IntArray(1)
        GLES31.glGenBuffers(1, vbos, 0)
        quadVboId = vbos[0]

        GLES31.glBindVertexArray(vaoId)
        GLES31.glBindBuffer(GLES31.GL_ARRAY_BUFFER, quadVboId)

        // Quad coordinates mapping Normalized Device Space (-1.0 to 1.0) and texture coords (0.0 to 1.0)
        val vertices = floatArrayOf(
            // Position  // TexCoords
            -1.0f, -1.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 1.0f, 0.0f,
            1.0f,  1.0f, 1.0f, 1.0f,
            -1.0f,  1.0f, 0.0f, 1.0f
        )

        // Four bytes per float. GL needs a direct buffer in native byte order, so a plain heap
        // FloatArray is not passed.
        val buffer = ByteBuffer.allocateDirect(vertices.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        // Rewinding to 0 lets glBufferData read from the first vertex rather than from the end of
        // what was just written.
        buffer.put(vertices).position(0)

        GLES31.glBufferData(GLES31.GL_ARRAY_BUFFER, vertices.size * 4, buffer, GLES31.GL_STATIC_DRAW)

        // Attribute 0: Vertex position (2 floats: x, y)
        GLES31.glEnableVertexAttribArray(0)
        // Stride is 16 bytes (four floats per vertex), so position takes floats 0–1 of each
        // vertex.
        GLES31.glVertexAttribPointer(0, 2, GLES31.GL_FLOAT, false, 4 * 4, 0)

        // Attribute 1: Texture coordinate (2 floats: u, v)
        GLES31.glEnableVertexAttribArray(1)
        // Same 16-byte stride with an 8-byte offset, so the texture coordinate takes floats 2–3.
        GLES31.glVertexAttribPointer(1, 2, GLES31.GL_FLOAT, false, 4 * 4, 2 * 4)

        // Unbinding the VAO keeps the attribute setup above stored in it, safe from buffer or
        // attribute calls made later.
        GLES31.glBindVertexArray(0)
    }

    fun draw(
        envId: String,
        cameraX: Float,
        isGameplayActive: Boolean,
        transitionAlpha: Float,
        elapsedTime: Float,
        sceneManager: SceneManager,
        shakeX: Float,
        shakeY: Float,
        sceneStyle: String
    ) {
        // A missing shader returns before any uniform or GL state change.
        val s = shader ?: return
        s.use()
        // 1. Animate parallax zoom and vertical shift offsets
        val targetScale = if (isGameplayActive) 1.15f else 1.0f
        val targetYOffset = if (isGameplayActive) -0.06f else 0.0f
        val lerpSpeed = 0.08f
        // Each call closes 8% of the remaining gap, so the pace depends on how often draw runs.
        // From 1.0 toward 1.15, the first call gives 1.012 and the second about 1.023.
        currentScale += (targetScale - currentScale) * lerpSpeed
        currentYOffset += (targetYOffset - currentYOffset) * lerpSpeed

        GLES31.glEnable(GLES31.GL_BLEND)
        GLES31.glBlendFunc(GLES31.GL_SRC_ALPHA, GLES31.GL_ONE_MINUS_SRC_ALPHA)
        // The background is drawn with depth testing off, so the quad never depth-rejects or is
        // rejected by other geometry.
        GLES31.glDisable(GLES31.GL_DEPTH_TEST)

        GLES31.glBindVertexArray(vaoId)

        // A null scene and a scene whose id differs from envId both take the gradient-only path.
        val activeScene = sceneManager.activeScene.value
        if (activeScene == null || activeScene.id != envId) {
            // 2. Gradient-only fallback when the active scene doesn't match the requested environment
            s.setUniform("u_useTexture", 0)
            s.setUniform("u_opacity", transitionAlpha)

            // Unknown ids fall to the else branch and render black. The fourth array entry is read
            // nowhere, since alpha is passed as 1 below.
            val (baseRGB, topRGB) = when (envId) {
                "ENV001"    -> Pair(floatArrayOf(0.5f, 0.8f, 1.0f, 1.0f), floatArrayOf(0.2f, 0.5f, 0.8f, 1.0f))
                "ENV002"    -> Pair(floatArrayOf(0.9f, 0.6f, 0.4f, 1.0f), floatArrayOf(0.15f, 0.2f, 0.4f, 1.0f))
                "ENV003"    -> Pair(floatArrayOf(0.25f, 0.65f, 0.35f, 1.0f), floatArrayOf(0.45f, 0.75f, 0.95f, 1.0f))
                "ENV004"    -> Pair(floatArrayOf(0.3f, 0.75f, 0.85f, 1.0f), floatArrayOf(0.4f, 0.65f, 0.9f, 1.0f))
                "ENV005"    -> Pair(floatArrayOf(0.65f, 0.25f, 0.15f, 1.0f), floatArrayOf(0.1f, 0.05f, 0.2f, 1.0f))
                "ENV006"    -> Pair(floatArrayOf(0.1f, 0.02f, 0.2f, 1.0f), floatArrayOf(0.02f, 0.01f, 0.05f, 1.0f))
                else        -> Pair(floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f), floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f))
            }
            
            var (bottomR, bottomG, bottomB) = Triple(baseRGB[0], baseRGB[1], baseRGB[2])
            var (topR, topG, topB) = Triple(topRGB[0], topRGB[1], topRGB[2])

            // Apply scene style color adjustment
            when (sceneStyle) {
                "FESTIVE" -> {
                    // FESTIVE keeps 60% of each channel and adds a warm constant. For ENV001 the
                    // bottom red becomes 0.38 + 0.5 × 0.6 = 0.68.
                    bottomR = 0.38f + bottomR * 0.6f; bottomG = 0.22000001f + bottomG * 0.6f; bottomB = 0.040000003f + bottomB * 0.6f
                    topR = 0.120000005f + topR * 0.6f; topG = 0.040000003f + topG * 0.6f; topB = 0.020000001f + topB * 0.6f
                }
                "DARK" -> {
                    // DARK scales channels down, keeping blue slightly more than red and green.
                    bottomR *= 0.3f; bottomG *= 0.3f; bottomB *= 0.4f
                    topR *= 0.2f; topG *= 0.2f; topB *= 0.3f
                }
                "LIGHT" -> {
                    // LIGHT moves each channel halfway to white, so 0.5 becomes 0.75.
                    bottomR = (1.0f + bottomR) * 0.5f; bottomG = (1.0f + bottomG) * 0.5f; bottomB = (1.0f + bottomB) * 0.5f
                    topR = (1.0f + topR) * 0.5f; topG = (1.0f + topG) * 0.5f; topB = (1.0f + topB) * 0.5f
                }
            }

            s.setUniform("u_bottomColor", bottomR, bottomG, bottomB, 1f)
            s.setUniform("u_topColor", topR, topG, topB, 1f)
            // Unit scale and zero offset make v_texCoord.y run from 0 at the bottom edge to 1 at
            // the top, so the gradient spans the screen exactly.
            s.setUniform("u_scale", Vector2(1.0f, 1.0f))
            s.setUniform("u_offset", Vector2(0.0f, 0.0f))
            // A four-vertex fan covers the quad as two triangles.
            GLES31.glDrawArrays(GLES31.GL_TRIANGLE_FAN, 0, 4)
        } else {
            // 3. Gradient base drawn underneath the textured layers
            s.setUniform("u_useTexture", 0)
            s.setUniform("u_opacity", transitionAlpha)

            // This branch repeats the gradient and style tables of the fallback branch. An edit to
            // one must be mirrored in the other to keep the two paths visually consistent.
            val (baseRGB, topRGB) = when (envId) {
                "ENV001"    -> Pair(floatArrayOf(0.5f, 0.8f, 1.0f, 1.0f), floatArrayOf(0.2f, 0.5f, 0.8f, 1.0f))
                "ENV002"    -> Pair(floatArrayOf(0.9f, 0.6f, 0.4f, 1.0f), floatArrayOf(0.15f, 0.2f, 0.4f, 1.0f))
                "ENV003"    -> Pair(floatArrayOf(0.25f, 0.65f, 0.35f, 1.0f), floatArrayOf(0.45f, 0.75f, 0.95f, 1.0f))
                "ENV004"    -> Pair(floatArrayOf(0.3f, 0.75f, 0.85f, 1.0f), floatArrayOf(0.4f, 0.65f, 0.9f, 1.0f))
                "ENV005"    -> Pair(floatArrayOf(0.65f, 0.25f, 0.15f, 1.0f), floatArrayOf(0.1f, 0.05f, 0.2f, 1.0f))
                "ENV006"    -> Pair(floatArrayOf(0.1f, 0.02f, 0.2f, 1.0f), floatArrayOf(0.02f, 0.01f, 0.05f, 1.0f))
                else        -> Pair(floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f), floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f))
            }

            var (bottomR, bottomG, bottomB) = Triple(baseRGB[0], baseRGB[1], baseRGB[2])
            var (topR, topG, topB) = Triple(topRGB[0], topRGB[1], topRGB[2])

            // Apply scene style color adjustment
            when (sceneStyle) {
                "FESTIVE" -> {
                    bottomR = 0.38f + bottomR * 0.6f; bottomG = 0.22000001f + bottomG * 0.6f; bottomB = 0.040000003f + bottomB * 0.6f
                    topR = 0.120000005f + topR * 0.6f; topG = 0.040000003f + topG * 0.6f; topB = 0.020000001f + topB * 0.6f
                }
                "DARK" -> {
                    bottomR *= 0.3f; bottomG *= 0.3f; bottomB *= 0.4f
                    topR *= 0.2f; topG *= 0.2f; topB *= 0.3f
                }
                "LIGHT" -> {
                    bottomR = (1.0f + bottomR) * 0.5f; bottomG = (1.0f + bottomG) * 0.5f; bottomB = (1.0f + bottomB) * 0.5f
                    topR = (1.0f + topR) * 0.5f; topG = (1.0f + topG) * 0.5f; topB = (1.0f + topB) * 0.5f
                }
            }

            s.setUniform("u_bottomColor", bottomR, bottomG, bottomB, 1f)
            s.setUniform("u_topColor", topR, topG, topB, 1f)
            s.setUniform("u_scale", Vector2(1.0f, 1.0f))
            s.setUniform("u_offset", Vector2(0.0f, 0.0f))
            // The gradient is drawn first so the textured layers alpha-blend over it.
            GLES31.glDrawArrays(GLES31.GL_TRIANGLE_FAN, 0, 4)

            // 4. Multi-layer textured parallax rendering with sequential scrolling drawing
            s.setUniform("u_useTexture", 1)
            // The sampler reads texture unit 0, the same unit number passed to bindTexture for
            // every layer.
            s.setUniform("u_texture", 0)

            // Only layer indices 1 to 5 are drawn; index 0 is never used here. Any index the scene
            // lacks is skipped.
            for (i in 1 until 6) {
                val layer = activeScene.layers.getOrNull(i) ?: continue
                sceneManager.bindTexture(i, 0)

                // 5. Proportional parallax scroll offset
                val autoScrollSpeed = 0.03f // Constant background auto-play horizontal drive-flow
                // autoScroll grows without bound with elapsedTime, so offsets keep increasing over
                // a long session.
                val autoScroll = elapsedTime * autoScrollSpeed
                // Adds a slow ±0.02 wobble to the scroll position.
                val speedDrift = kotlin.math.sin(elapsedTime * 0.12f) * 0.02f
                
                // Add shakeX on top of parallax horizontal scrolling
                val offsetX = (cameraX + speedDrift + autoScroll) * layer.scrollSpeedX + shakeX
                // Add shakeY on top of the layer's vertical offset
                val offsetY = layer.verticalOffset + (currentYOffset * layer.scrollSpeedX) + shakeY
                // With cameraX = 2, elapsedTime = 10 and scrollSpeedX = 0.5, the x offset is (2 +
                // sin(1.2)·0.02 + 0.3) × 0.5 ≈ 1.159 plus shakeX. The eased vertical shift is also
                // scaled by scrollSpeedX, so faster layers move further down during gameplay.
                s.setUniform("u_offset", Vector2(offsetX, offsetY))
                // Zoom in by the animated scale factor
                s.setUniform("u_scale", Vector2(1.0f / currentScale, 1.0f / currentScale))
                // Multiply base opacity configuration curve with entering/exiting transition timeline parameter alpha
                val totalOpacity = layer.opacity * transitionAlpha
                // Layer opacity 0.8 during a half-way transition (alpha 0.5) gives 0.4.
                s.setUniform("u_opacity", totalOpacity)

                // 6. Apply per-environment, per-layer tint color modulation
                val tint = when (envId) {
                    "ENV001" -> when(i) {
                        // Each environment lists explicit tints for layers 1 to 4, and its else
                        // branch serves layer 5. Every entry has alpha 1.
                        1 -> floatArrayOf(0.9f, 0.95f, 1.0f, 1.0f)
                        2 -> floatArrayOf(0.75f, 0.88f, 0.98f, 1.0f)
                        3 -> floatArrayOf(0.6f, 0.78f, 0.92f, 1.0f)
                        4 -> floatArrayOf(0.45f, 0.65f, 0.85f, 1.0f)
                        else -> floatArrayOf(0.3f, 0.5f, 0.75f, 1.0f)
                    }
                    "ENV002" -> when(i) {
                        1 -> floatArrayOf(1.0f, 0.9f, 0.85f, 1.0f)
                        2 -> floatArrayOf(0.98f, 0.78f, 0.75f, 1.0f)
                        3 -> floatArrayOf(0.9f, 0.6f, 0.65f, 1.0f)
                        4 -> floatArrayOf(0.75f, 0.4f, 0.55f, 1.0f)
                        else -> floatArrayOf(0.55f, 0.25f, 0.45f, 1.0f)
                    }
                    "ENV003" -> when(i) {
                        1 -> floatArrayOf(0.85f, 0.98f, 0.9f, 1.0f)
                        2 -> floatArrayOf(0.7f, 0.92f, 0.78f, 1.0f)
                        3 -> floatArrayOf(0.5f, 0.8f, 0.6f, 1.0f)
                        4 -> floatArrayOf(0.3f, 0.65f, 0.45f, 1.0f)
                        else -> floatArrayOf(0.15f, 0.5f, 0.3f, 1.0f)
                    }
                    "ENV004" -> when(i) {
                        1 -> floatArrayOf(0.85f, 0.98f, 0.98f, 1.0f)
                        2 -> floatArrayOf(0.65f, 0.88f, 0.92f, 1.0f)
                        3 -> floatArrayOf(0.4f, 0.75f, 0.82f, 1.0f)
                        4 -> floatArrayOf(0.2f, 0.55f, 0.72f, 1.0f)
                        else -> floatArrayOf(0.1f, 0.35f, 0.58f, 1.0f)
                    }
                    "ENV005" -> when(i) {
                        1 -> floatArrayOf(0.98f, 0.98f, 1.0f, 1.0f)
                        2 -> floatArrayOf(0.88f, 0.88f, 0.98f, 1.0f)
                        3 -> floatArrayOf(0.75f, 0.78f, 0.92f, 1.0f)
                        4 -> floatArrayOf(0.6f, 0.62f, 0.82f, 1.0f)
                        else -> floatArrayOf(0.45f, 0.45f, 0.68f, 1.0f)
                    }
                    "ENV006" -> when(i) {
                        1 -> floatArrayOf(0.4f, 0.25f, 0.5f, 1.0f)
                        2 -> floatArrayOf(0.28f, 0.15f, 0.38f, 1.0f)
                        3 -> floatArrayOf(0.2f, 0.1f, 0.3f, 1.0f)
                        4 -> floatArrayOf(0.12f, 0.05f, 0.22f, 1.0f)
                        else -> floatArrayOf(0.06f, 0.02f, 0.14f, 1.0f)
                    }
                    else -> floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
                }

                // The style adjustment here uses different factors from the gradient's. FESTIVE
                // keeps 70% and adds red and green, so a 0.9 red becomes 0.93.
                var (tr, tg, tb, _) = tint
                when (sceneStyle) {
                    "FESTIVE" -> { tr = 0.3f + tr * 0.7f; tg = 0.18f + tg * 0.7f; tb = 0.00f + tb * 0.7f }
                    "DARK"    -> { tr *= 0.4f; tg *= 0.4f; tb *= 0.5f }
                    "LIGHT"   -> { tr = (1.0f+tr)*0.5f; tg = (1.0f+tg)*0.5f; tb = (1.0f+tb)*0.5f }
                }
                // tint[3] is 1.0 in every table entry, so the tint alpha never changes texture
                // alpha.
                s.setUniform("u_tintColor", tr, tg, tb, tint[3])

                // One draw per present layer, in index order, so higher indices are composited on
                // top.
                GLES31.glDrawArrays(GLES31.GL_TRIANGLE_FAN, 0, 4)
            }
        }

        // Leaving the VAO unbound keeps later buffer calls from altering this quad.
        GLES31.glBindVertexArray(0)
        // Leaves the particles' additive blend function (premultiplied source onto destination) in
        // place for whatever draws next.
        GLES31.glBlendFunc(GLES31.GL_ONE, GLES31.GL_ONE)
        // The blend function is reset before the shader is released.
        s.release()
    }

    /**
     * Frees the shader and both GL objects. The stored ids are not cleared, so draw should not be
     * called after this.
     */
    fun release() {
        shader?.delete()

        // 释放VBO和VAO
        GLES31.glDeleteBuffers(1, intArrayOf(quadVboId), 0)
        // The VAO is deleted after the buffer it references; GL allows either order.
        GLES31.glDeleteVertexArrays(1, intArrayOf(vaoId), 0)
    }

    companion object {
        /**
         * Dividing by scale shrinks the sampled range to zoom in. With u_scale 1/1.15 ≈ 0.870,
         * corner coordinate 0 maps to (0 − 0.5) × 0.870 + 0.5 ≈ 0.065 before the offset is added.
         */
        private const val VERTEX_SRC = """
            #version 300 es
            layout(location = 0) in vec2 a_position;
            layout(location = 1) in vec2 a_texCoord;

            uniform vec2 u_offset;
            uniform vec2 u_scale;

            out vec2 v_texCoord;

            void main() {
                gl_Position = vec4(a_position, 0.0, 1.0);
                // Zoom/scale texture around center (0.5, 0.5) and apply parallax offset
                v_texCoord = (a_texCoord - vec2(0.5, 0.5)) * u_scale + vec2(0.5, 0.5) + u_offset;
            }

        """

        /**
         * The textured branch multiplies the texture by the tint and scales all four channels by
         * opacity. The gradient branch mixes bottom to top by v_texCoord.y and also scales by
         * opacity.
         */
        private const val FRAGMENT_SRC = """
            #version 300 es
            precision mediump float;

            in vec2 v_texCoord;

            uniform int u_useTexture;
            uniform sampler2D u_texture;
            uniform vec4 u_bottomColor;
            uniform vec4 u_topColor;
            uniform vec4 u_tintColor;
            uniform float u_opacity;

            out vec4 fragColor;

            void main() {
                if (u_useTexture == 1) {
                    vec4 texColor = texture(u_texture, v_texCoord);
                    fragColor = vec4(texColor.rgb * u_tintColor.rgb, texColor.a * u_tintColor.a) * u_opacity;
                } else {
                    // Vertical gradient fallback
                    fragColor = mix(u_bottomColor, u_topColor, v_texCoord.y) * u_opacity;
                }
            }

        """
    }
}
