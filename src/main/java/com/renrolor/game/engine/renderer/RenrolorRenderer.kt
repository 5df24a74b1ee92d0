/*
 * Renders each frame of the game on the GL thread. It waits to hold the target frame rate,
 * computes a clamped time step, and advances the scene cross-dissolve and the screen shake. It
 * then builds an orthographic camera, draws the layered background, packs live particles into a
 * flat instance array under the pool's lock, and draws them as instanced quads with additive
 * blending. Preference flows are collected on a background coroutine scope into volatile fields
 * that the GL thread reads. onSurfaceCreated must run before particles can be drawn, because it
 * builds the shader, buffers and textures that release later frees.
 */
package com.renrolor.game.engine.renderer

import android.content.Context
import android.opengl.GLES31
import android.opengl.GLSurfaceView
import com.renrolor.game.core.utils.DeviceUtils
import com.renrolor.game.data.local.datastore.PreferencesDataStore
import com.renrolor.game.domain.engine.IInputEngine
import com.renrolor.game.domain.model.PerformanceTier
import com.renrolor.game.engine.math.Matrix4
import com.renrolor.game.engine.particle.AmbientParticles
import com.renrolor.game.engine.particle.ParticlePool
import com.renrolor.game.engine.scene.CrowdReactionSystem
import com.renrolor.game.engine.scene.SceneManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

@Singleton
class RenrolorRenderer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val particlePool: ParticlePool,
    private val ambientParticles: AmbientParticles,
    private val inputEngine: IInputEngine,
    val sceneManager: SceneManager,
    private val crowdReactionSystem: CrowdReactionSystem,
    private val screenShake: ScreenShake,
    private val preferencesDataStore: PreferencesDataStore
) : GLSurfaceView.Renderer {

    companion object {
        /**
         * Caps the instances drawn per frame and sizes renderData to 8192 × 9 = 73,728 floats,
         * allocated once.
         */
        private const val MAX_DRAW_COUNT = 8192
        /**
         * The copy loop in onDrawFrame writes the nine floats in this order. The ninth slot holds
         * the clamped posZ, not a texture index.
         */
        private const val FLOATS_PER_PARTICLE = 9 // 2(pos) + 4(color) + 1(size) + 1(rot) + 1(texIndex)

        /**
         * The shader rotates the quad corner by i_rotation and scales it by size times 1 + z·0.35.
         * With z = 1 the factor is 1.35, and with z = −1 it is 0.65. In the reflection pass it
         * mirrors y as 4 − y, so y = 2.5 lands at 1.5, then ripples x with a sine that moves with
         * u_time.
         */
        private const val VERTEX_SHADER_SRC = """#version 300 es
layout(location = 0) in vec2 a_position;
layout(location = 1) in vec2 a_texCoord;

layout(location = 2) in vec2 i_position;
layout(location = 3) in vec4 i_color;
layout(location = 4) in float i_size;
layout(location = 5) in float i_rotation;
layout(location = 6) in float i_texIndex;

uniform mat4 u_projectionMatrix;
uniform int u_isReflection;
uniform float u_time;

out vec2 v_texCoord;
out vec4 v_color;
out float v_depth;
flat out int v_texIndex;
flat out int v_isReflection;

void main() {
    float cosR = cos(i_rotation);
    float sinR = sin(i_rotation);
    vec2 rotated = vec2(
        a_position.x * cosR - a_position.y * sinR,
        a_position.x * sinR + a_position.y * cosR
    );

    // Faux 3D perspective: Z depth in range ~[-0.5, +0.5] maps to a size scale factor.
    // Particles closer (higher Z) appear bigger; farther particles appear smaller.
    // This creates a genuine volumetric depth effect for the burst sphere.
    float zDepth = clamp(i_texIndex, -1.0, 1.0); // texIndex channel repurposed for Z hint
    float perspectiveScale = 1.0 + zDepth * 0.35;
    vec2 worldPos = rotated * i_size * perspectiveScale + i_position;

    if (u_isReflection == 1) {
        // Vertical flip mirroring along water horizon y = 2.0
        worldPos.y = 4.0 - worldPos.y;
        // Horizontal sine wave ripple offset
        worldPos.x += sin(worldPos.y * 15.0 + u_time * 6.0) * 0.035;
    }

    gl_Position = u_projectionMatrix * vec4(worldPos, 0.0, 1.0);
    v_texCoord = a_texCoord;
    v_color = i_color;
    v_depth = zDepth;      // pass depth to fragment for brightness modulation
    v_texIndex = int(i_texIndex);
    v_isReflection = u_isReflection;
}
"""

        /**
         * The shader adds core, halo, rim and specular glow, each scaled by the texel alpha, then
         * scales brightness by 1 + depth·0.25, so depth 1 gives ×1.25. For reflections, rgb and
         * alpha are both scaled by 0.3 before rgb is multiplied by alpha, so a reflected colour
         * ends at 0.09 × rgb × alpha.
         */
        private const val FRAGMENT_SHADER_SRC = """#version 300 es
precision highp float;

in vec2 v_texCoord;
in vec4 v_color;
in float v_depth;
flat in int v_texIndex;
flat in int v_isReflection;

uniform sampler2D u_texture;

out vec4 fragColor;

void main() {
    vec4 texColor = texture(u_texture, v_texCoord);
    vec4 col = texColor * v_color;

    vec2 uv = v_texCoord - vec2(0.5);
    float dist = length(uv);

    // --- Multi-layer 3D glow system ---
    // Layer 1: Tight incandescent core (white-hot center, very bright)
    float core = smoothstep(0.18, 0.0, dist);
    vec3 coreColor = mix(col.rgb, vec3(1.0, 0.98, 0.92), core * 0.75); // whiten toward center
    col.rgb = mix(col.rgb, coreColor, core);
    col.rgb += col.rgb * core * 2.5 * col.a;   // additive core glow boost

    // Layer 2: Mid radial bloom halo (warm ember glow)
    float halo = smoothstep(0.45, 0.15, dist) * (1.0 - core);
    col.rgb += col.rgb * halo * 1.1 * col.a;

    // Layer 3: Soft outer rim (very faint, wide diffuse scatter)
    float rim = smoothstep(0.5, 0.35, dist) * 0.35;
    col.rgb += col.rgb * rim * col.a;

    // Layer 4: Specular highlight — off-center top-left gleam simulating 3D sphere lighting
    vec2 specUV = uv + vec2(0.12, 0.12);
    float specular = smoothstep(0.12, 0.0, length(specUV)) * 0.6;
    col.rgb += vec3(specular) * col.a;

    // Depth brightness modulation: closer particles are brighter / more saturated
    float depthBrightness = 1.0 + v_depth * 0.25;
    col.rgb *= depthBrightness;

    fragColor = col;

    if (v_isReflection == 1) {
        // Soften and dim mirrored water reflections
        fragColor.a *= 0.30;
        fragColor.rgb *= 0.30;
    }

    // Additive blending pre-multiply (premultiplied alpha for additive blend)
    fragColor.rgb *= fragColor.a;
}
"""
    }

    /**
     * SupervisorJob keeps one failing collector from cancelling the other two.
     */
    private val renderScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // OpenGL resources
    private var shader: GLShader? = null
    /**
     * Stays null until onSurfaceCreated, and every use below goes through a null check or a safe
     * call.
     */
    private var vertexBuffer: GLVertexBuffer? = null
    private var texture: GLTexture? = null
    private var backgroundRenderer: BackgroundRenderer? = null

    // Buffers
    private val renderData = FloatArray(MAX_DRAW_COUNT * FLOATS_PER_PARTICLE)

    // Matrices
    private val projectionMatrix = Matrix4()

    // State
    private var performanceTier: PerformanceTier = PerformanceTier.MEDIUM
    /**
     * Zero marks that no frame has been drawn since the surface was created. The throttle then
     * sees a huge gap and skips sleeping, and the first time step falls back to 1/60 s.
     */
    private var lastFrameTimeNano = 0L
    private var elapsedTotalTime = 0f
    /**
     * Only forwarded to the background renderer each frame.
     */
    var isGameplayActive: Boolean = false

    // Collected settings
    @Volatile
    private var reduceMotion: Boolean = false
    /**
     * Values of zero or less turn the frame throttle off entirely.
     */
    @Volatile
    var targetFps: Int = 60
    @Volatile
    var sceneStyle: String = "MEDIUM"
    /**
     * This and the two fields below publish the last frame's shake and zoom for reads from other
     * threads.
     */
    @Volatile
    var currentShakeX: Float = 0f
    @Volatile
    var currentShakeY: Float = 0f
    @Volatile
    var currentZoom: Float = 1f
    
    // Active background environment ID
    var activeEnvironmentId: String = "ENV001"

    /**
     * Width divided by height, e.g. 1080×2400 gives 0.45. It sets the horizontal half-extent of
     * the projection.
     */
    var aspect = 1f

    /**
     * Each collector runs on Dispatchers.Default and only assigns a volatile field, so the GL
     * thread sees new settings on its next frame.
     */
    init {
        // Collect settings flows
        renderScope.launch {
            preferencesDataStore.reduceMotionFlow.collect { reduceMotion = it }
        }
        renderScope.launch {
            preferencesDataStore.targetFpsFlow.collect { targetFps = it }
        }
        renderScope.launch {
            preferencesDataStore.sceneStyleFlow.collect { sceneStyle = it }
        }
    }

    /**
     * Runs whenever a GL context is created, so every GL object is rebuilt here rather than reused
     * from an earlier context.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        Timber.d("OpenGL onSurfaceCreated")
        performanceTier = DeviceUtils.detectPerformanceTier(context)
        // Resetting this makes the first frame on the new surface use the 1/60 s fallback instead
        // of a gap spanning the context loss.
        lastFrameTimeNano = 0L

        GLES31.glEnable(GLES31.GL_BLEND)
        // Additive blend: destination plus source, which the shader has already multiplied by
        // alpha.
        GLES31.glBlendFunc(GLES31.GL_ONE, GLES31.GL_ONE) // Additive visual effect

        // Compile shaders and VBOs
        shader = GLShader(VERTEX_SHADER_SRC, FRAGMENT_SHADER_SRC)
        vertexBuffer = GLVertexBuffer(MAX_DRAW_COUNT)
        
        // Initialize background renderer and load scene textures
        backgroundRenderer = BackgroundRenderer()
        // Texture uploads need the current GL context, which exists only on this thread during
        // this callback.
        sceneManager.loadTexturesOnGLThread(activeEnvironmentId)

        // Load particles atlas texture
        texture = GLTexture(context).apply {
            loadFromAssets("textures/particle_atlas.png")
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        Timber.d("OpenGL onSurfaceChanged: size = ${width}x${height}")
        GLES31.glViewport(0, 0, width, height)
        aspect = width.toFloat() / height.toFloat()
    }

    /**
     * Steps run in a fixed order: throttle, time step, scene and shake updates, projection,
     * background, particle copy, then particle draws. The background is drawn before the particles
     * so they blend onto it.
     */
    override fun onDrawFrame(gl: GL10?) {
        val startNano = System.nanoTime()

        // 1. Throttling / sleep delay for target framerate limit
        val currentFps = targetFps
        if (currentFps > 0) {
            // At 60 fps the frame budget is 16,666,666 ns. If 10 ms have passed, the sleep is 6
            // ms, because integer division drops the remaining 0.67 ms.
            val targetFrameDurationNs = 1_000_000_000L / currentFps
            val elapsedSinceLastFrameNs = startNano - lastFrameTimeNano
            if (elapsedSinceLastFrameNs < targetFrameDurationNs) {
                val sleepTimeMs = (targetFrameDurationNs - elapsedSinceLastFrameNs) / 1_000_000L
                if (sleepTimeMs > 0) {
                    try {
                        Thread.sleep(sleepTimeMs)
                    } catch (e: InterruptedException) {
                        // Ignore
                    }
                }
            }
        }

        // The clock is read again after sleeping so that dt includes the sleep time.
        val actualStartNano = System.nanoTime()
        // 2. Compute precise Delta Time
        val dt = if (lastFrameTimeNano == 0L) {
            1f / 60f
        } else {
            (actualStartNano - lastFrameTimeNano) / 1_000_000_000f
        }
        lastFrameTimeNano = actualStartNano

        // Clamp delta for the elapsed time accumulator and every step below, so a stall makes no
        // jump.
        val limitedDt = dt.coerceIn(0.005f, 0.1f)
        // Accumulates clamped time, e.g. a raw dt of 0.001 s counts as 0.005 s and 0.5 s counts as
        // 0.1 s. The total feeds the background draw and the reflection ripple's u_time.
        elapsedTotalTime += limitedDt

        // 3. Trigger scene transition for ambient background if changed
        if (activeEnvironmentId != sceneManager.currentEnvId.value) {
            // The check repeats every frame, so this call recurs until currentEnvId reports the
            // requested id.
            sceneManager.selectEnvironment(activeEnvironmentId)
        }
        
        // Update active cross-dissolve between layered backgrounds
        sceneManager.updateTransition(limitedDt)

        // 5. Advance Screen Shaking and Blast Zoom pulsing
        screenShake.update(limitedDt)
        // Reduce-motion zeroes the offset and zoom pulse, but screenShake.update above still
        // advances every frame.
        val shakeOffset = if (!reduceMotion) screenShake.getOffset() else Pair(0f, 0f)
        val shakeX = shakeOffset.first
        val shakeY = shakeOffset.second
        val blastZoom = if (!reduceMotion) screenShake.blastZoomScale else 1f

        // 6. Set Orthographic Matrix with Shake Offset and Blast Zoom
        val zoom = inputEngine.zoomScale * blastZoom
        // With aspect 0.45 and zoom 1, the view spans x −2.25 to 2.25 and y 0 to 10, shifted by
        // the shake offset. A larger zoom value widens the visible area.
        val width = aspect * 5f * zoom
        val height = 10f * zoom
        projectionMatrix.ortho(
            -width + shakeX, width + shakeX, 
            0f + shakeY, height + shakeY, 
            -1f, 1f
        )

        // These are written only after the projection is built, so readers get the values used for
        // this frame.
        currentShakeX = shakeX
        currentShakeY = shakeY
        currentZoom = zoom

        // Clear screen
        GLES31.glClearColor(0.039f, 0.055f, 0.102f, 1.0f) // Dark Navy #0A0E1A
        // Clears colour and depth together every frame.
        GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT or GLES31.GL_DEPTH_BUFFER_BIT)

        // Read once so the background pass uses a single camera position.
        val cameraX = inputEngine.cameraX

        // 7. Render Background Layered Landscapes
        backgroundRenderer?.draw(
            sceneManager.currentEnvId.value,
            cameraX, 
            isGameplayActive, 
            sceneManager.getTransitionAlpha(), 
            elapsedTotalTime,
            sceneManager,
            shakeX,
            shakeY,
            sceneStyle
        )

        // 8. Copy live particles into the instance data under the pool lock
        val activeCap = particlePool.activeCap
        // Stays 0 if the resources are missing or nothing is alive, which skips the particle draw
        // below.
        var count = 0
        // The pool's monitor is held while ambient particles update and while pool entries are
        // read, so code that synchronizes on the same pool cannot change them mid-copy.
        synchronized(particlePool) {
            // Update ambient particle field with active environment ID
            ambientParticles.update(activeEnvironmentId, limitedDt)

            // Before onSurfaceCreated has built the shader and buffer, the ambient update still
            // runs but no particles are copied.
            if (shader == null || vertexBuffer == null) return@synchronized

            // Only the first activeCap slots are scanned. Dead entries are skipped, so live
            // particles are packed contiguously in pool order.
            for (i in 0 until activeCap) {
                val p = particlePool.pool[i]
                if (p.isAlive) {
                    val offset = count * FLOATS_PER_PARTICLE
                    renderData[offset] = p.posX
                    renderData[offset + 1] = p.posY
                    renderData[offset + 2] = p.colorR
                    renderData[offset + 3] = p.colorG
                    renderData[offset + 4] = p.colorB
                    renderData[offset + 5] = p.colorA
                    renderData[offset + 6] = p.size
                    renderData[offset + 7] = p.rotation
                    // The shader clamps this value to the same range again.
                    renderData[offset + 8] = p.posZ.coerceIn(-1f, 1f) // depth in texIndex channel

                    // Copying stops once 8192 instances are packed, and the rest of the live
                    // particles are not drawn this frame.
                    count++
                    if (count >= MAX_DRAW_COUNT) break
                }
            }
        }

        // 8. Render visible particles to GPU
        if (count > 0 && shader != null && vertexBuffer != null) {
            // Update Instance Buffer
            vertexBuffer?.updateInstanceData(renderData, count)

            // The uniforms below are set while this program is in use. u_isReflection is set to 1
            // before the reflection draw and 0 before the normal one.
            shader?.use()
            shader?.setUniform("u_projectionMatrix", projectionMatrix)

            // Bind atlas texture
            texture?.bind(0)
            // Texture unit 0 matches the texture?.bind(0) call just above.
            shader?.setUniform("u_texture", 0)

            // Check if we should draw mirrored reflections on water
            val activeScene = sceneManager.activeScene.value
            val isWaterWave = activeScene?.reflectionEnabled ?: false
            // Reflections need both the scene's reflection flag and a HIGH or ULTRA tier detected
            // at surface creation. They reuse the same instance data, so mirrored particles cost a
            // second full instanced draw.
            if (isWaterWave && (performanceTier == PerformanceTier.ULTRA || performanceTier == PerformanceTier.HIGH)) {
                // Draw reflections
                shader?.setUniform("u_isReflection", 1)
                shader?.setUniform("u_time", elapsedTotalTime)
                vertexBuffer?.bind()
                // Six indices make two triangles per quad, and count instances of that quad are
                // drawn.
                GLES31.glDrawElementsInstanced(GLES31.GL_TRIANGLES, 6, GLES31.GL_UNSIGNED_INT, 0, count)
                vertexBuffer?.unbind()
            }

            // Draw standard particles
            shader?.setUniform("u_isReflection", 0)
            vertexBuffer?.bind()
            GLES31.glDrawElementsInstanced(GLES31.GL_TRIANGLES, 6, GLES31.GL_UNSIGNED_INT, 0, count)
            vertexBuffer?.unbind()

            shader?.release()
        }
    }

    /**
     * Frees the GL objects built in onSurfaceCreated. Each safe call skips objects that were never
     * created.
     */
    fun release() {
        vertexBuffer?.release()
        texture?.release()
        backgroundRenderer?.release()
        shader?.delete()
    }
}
