/*
 * Tracks which background environment is shown and cross-fades from it to a newly selected one,
 * publishing the current id and its scene definition as StateFlows. selectEnvironment records the
 * target and decodes its six layer PNGs on an IO coroutine. updateTransition, ticked from the GL
 * render thread, fades out, swaps in the new textures at the midpoint, then fades back in. All
 * transition fields and the six texture slots are shared between these threads and are read or
 * written under textureLock, except that getTransitionAlpha reads the alpha directly.
 */
package com.renrolor.game.engine.scene

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.renrolor.game.engine.renderer.GLTexture
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

@Singleton
class SceneManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // Current environment ID and its scene definition
    private val _currentEnvId = MutableStateFlow("ENV001")
    val currentEnvId: StateFlow<String> = _currentEnvId

    private val _activeScene = MutableStateFlow<EnvironmentScene?>(null)
    val activeScene: StateFlow<EnvironmentScene?> = _activeScene

    // Cross-fade transition states
    private var isTransitioning = false
    private var transitionTime = 0f
    /**
     * Split evenly: 0.4s fading the old environment out, then 0.4s fading the new one in.
     */
    private val transitionDuration = 0.8f // 0.8s cross-fade
    private var transitionAlpha = 1.0f

    /**
     * Holds the target id until the midpoint swap runs; pendingBitmaps stays null until the
     * background decode for that same id has finished.
     */
    private var pendingEnvId: String? = null
    private var pendingBitmaps: Array<Bitmap?>? = null

    // Loaded GL texture references mapped to each layer index
    private val activeTextures = arrayOfNulls<GLTexture>(6)
    
    // Multithreading and synchronization safety
    private val textureLock = Any()
    /**
     * Dispatchers.IO suits the blocking asset reads, and with SupervisorJob a failing child does
     * not cancel the scope for later selections.
     */
    private val textureScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    init {
        // Scene definition for the default environment
        _activeScene.value = createSceneDefinition("ENV001")
    }

    fun getTransitionAlpha(): Float {
        return transitionAlpha
    }

    fun selectEnvironment(envId: String) {
        synchronized(textureLock) {
            // Repeat selections of the shown or already pending environment are ignored; choosing
            // a different one mid-fade restarts the fade from time 0 and drops any bitmaps already
            // handed over.
            if (_currentEnvId.value == envId || pendingEnvId == envId) return
            pendingEnvId = envId
            isTransitioning = true
            transitionTime = 0f
            pendingBitmaps = null

            // Launched while the lock is held, so the coroutine's own synchronized hand-off below
            // can only run after this call releases the lock.
            textureScope.launch {
                val decodedBitmaps = arrayOfNulls<Bitmap>(6)
                for (i in 0 until 6) {
                    try {
                        val path = "textures/environments/${envId.lowercase()}/layer_$i.png"
                        val stream = context.assets.open(path)
                        decodedBitmaps[i] = BitmapFactory.decodeStream(stream)
                        stream.close()
                    } catch (e: Exception) {
                        Timber.e(e, "Error pre-decoding layer $i for $envId")
                    }
                }
                // Hand the decoded bitmaps to the pending transition
                synchronized(textureLock) {
                    // If the selection changed during decoding, these bitmaps belong to a
                    // superseded target and are freed rather than kept.
                    if (pendingEnvId == envId) {
                        pendingBitmaps = decodedBitmaps
                    } else {
                        // Environment selection was cancelled or changed; recycle and discard
                        decodedBitmaps.forEach { it?.recycle() }
                    }
                }
            }

            Timber.d("SceneManager selectEnvironment transitioning to $envId")
        }
    }

    // Ticked in GL Render thread
    fun updateTransition(dt: Float) {
        synchronized(textureLock) {
            if (!isTransitioning) return

            transitionTime += dt
            // Example: with transitionTime 0.2, progress is 0.2 / 0.4 = 0.5, so alpha is 0.5.
            if (transitionTime < transitionDuration / 2f) {
                // Fading out the current environment (alpha transitions 1.0 -> 0.0)
                val progress = transitionTime / (transitionDuration / 2f)
                transitionAlpha = 1.0f - progress
            } else {
                // Load the new environment dynamically on the GL context thread once faded out
                pendingEnvId?.let { targetEnv ->
                    _currentEnvId.value = targetEnv
                    _activeScene.value = createSceneDefinition(targetEnv)
                    unloadTextures()

                    val readyBitmaps = pendingBitmaps
                    // If decoding has not finished by the midpoint, all six layers are loaded
                    // synchronously from assets instead, blocking this frame.
                    if (readyBitmaps != null) {
                        for (i in 0 until 6) {
                            val tex = GLTexture(context)
                            val bmp = readyBitmaps[i]
                            if (bmp != null) {
                                tex.loadFromBitmap(bmp, GLES20.GL_REPEAT, GLES20.GL_CLAMP_TO_EDGE)
                                // The bitmap is freed right after upload, so each decoded bitmap
                                // is used once.
                                bmp.recycle()
                            } else {
                                val path = "textures/environments/${targetEnv.lowercase()}/layer_$i.png"
                                tex.loadFromAssets(path, GLES20.GL_REPEAT, GLES20.GL_CLAMP_TO_EDGE)
                            }
                            activeTextures[i] = tex
                        }
                        pendingBitmaps = null
                        Timber.d("SceneManager loaded textures for environment $targetEnv asynchronously.")
                    } else {
                        loadTexturesOnGLThread(targetEnv)
                    }
                    pendingEnvId = null
                }

                // Fading in the new environment (alpha transitions 0.0 -> 1.0)
                val progress = (transitionTime - transitionDuration / 2f) / (transitionDuration / 2f)
                transitionAlpha = progress.coerceIn(0f, 1f)
            }

            // A single large dt, such as 1.0, can skip the fade-out entirely: the swap and the
            // reset to alpha 1 both happen in that one tick.
            if (transitionTime >= transitionDuration) {
                isTransitioning = false
                transitionAlpha = 1.0f
                Timber.d("SceneManager transition completed for ${_currentEnvId.value}")
            }
        }
    }

    // Must be executed on GLSurfaceView renderer thread
    fun loadTexturesOnGLThread(envId: String) {
        // JVM monitors are reentrant, so this works when it is called from updateTransition, which
        // already holds the lock.
        synchronized(textureLock) {
            unloadTextures()
            for (i in 0 until 6) {
                val tex = GLTexture(context)
                // Standard path in assets: "textures/environments/env001/layer_0.png"
                val path = "textures/environments/${envId.lowercase()}/layer_$i.png"
                tex.loadFromAssets(path, GLES20.GL_REPEAT, GLES20.GL_CLAMP_TO_EDGE)
                activeTextures[i] = tex
            }
            Timber.d("SceneManager loaded textures for environment $envId on GL thread.")
        }
    }

    /**
     * An out-of-range index or an empty slot binds nothing rather than throwing.
     */
    fun bindTexture(layerIndex: Int, textureUnit: Int) {
        synchronized(textureLock) {
            activeTextures.getOrNull(layerIndex)?.bind(textureUnit)
        }
    }

    fun unloadTextures() {
        synchronized(textureLock) {
            for (i in 0 until 6) {
                // Each slot is released and then nulled, so a later bindTexture skips it instead
                // of binding a released texture.
                activeTextures[i]?.release()
                activeTextures[i] = null
            }
        }
    }

    private fun createSceneDefinition(envId: String): EnvironmentScene {
        // An unrecognised id still gets a full six-layer scene; only the display name falls back
        // to "Unknown".
        val name = when (envId) {
            "ENV001" -> "Clear Blue Sky"
            "ENV002" -> "Carnival Park"
            "ENV003" -> "Garden Vista"
            "ENV004" -> "Waterways"
            "ENV005" -> "Snow Valley"
            "ENV006" -> "Festive Courtyard"
            else -> "Unknown"
        }

        val layers = ArrayList<BackgroundLayer>(6)
        for (i in 0 until 6) {
            // Parallax scroll factors from far background (0.0) to foreground (1.0)
            val scrollFactor = when (i) {
                0 -> 0.0f
                1 -> 0.1f
                2 -> 0.3f
                3 -> 0.5f
                4 -> 0.8f
                5 -> 1.0f
                else -> 1.0f
            }
            val yOffset = 0.0f
            layers.add(
                BackgroundLayer(
                    texturePath = "textures/environments/${envId.lowercase()}/layer_$i.png",
                    scrollSpeedX = scrollFactor,
                    verticalOffset = yOffset
                )
            )
        }

        return EnvironmentScene(
            id = envId,
            name = name,
            layers = layers,
            hasGiantArches = envId == "ENV001" || envId == "ENV002" || envId == "ENV004"
        )
    }
}
