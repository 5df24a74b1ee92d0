package com.renrolor.game.engine.input

import android.content.Context
import com.renrolor.game.domain.engine.IAudioEngine
import com.renrolor.game.engine.core.GameplayScene
import com.renrolor.game.engine.core.ROCKET_BALANCING
import com.renrolor.game.engine.particle.EmitterNode
import com.renrolor.game.engine.particle.FireworkFactory
import com.renrolor.game.engine.particle.ParticleSystem
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LaunchController @Inject constructor(
    @ApplicationContext private val context: Context,
    private val particleSystem: ParticleSystem,
    private val fireworkFactory: FireworkFactory,
    private val audioEngine: IAudioEngine,
    private val gameplayScene: GameplayScene
) {
    /**
     * Coordena el lanzamiento de un fuego artificial.
     *
     * @param fireworkId ID del artefacto a lanzar.
     * @param targetX Coordenada X world objetivo.
     * @param targetY Coordenada Y world objetivo de detonación.
     * @param startX Punto de partida horizontal del lanzador (por defecto 0f).
     * @param customText Texto personalizado opcional si es un rocket de texto.
     */
    fun launch(fireworkId: String, targetX: Float, targetY: Float, startX: Float = 0f, customText: String? = null) {
        // Evitar ejecución si la sesión ya terminó
        if (gameplayScene.isSessionFinished.value) return

        // Bloquear lanzamiento mientras el panel de detalles esté abierto
        if (gameplayScene.showDetailsPanel.value) return

        // Only a count of exactly zero stops the launch. It plays a dry crackle instead, and
        // nothing is spawned or registered.
        val remaining = gameplayScene.getRemainingUses(fireworkId)
        if (remaining == 0) {
            // Sin usos restantes: solo un chasquido seco
            audioEngine.playSound("sfx_crackle_01", volume = 0.8f, pitch = 1.5f)
            return
        }

        // Every id with the "FW_" prefix, FW_TEXT included, shares the FW004 launch and flight
        // sounds. Balancing, the emitter graph and registration still use the original id.
        val normalizedId = if (fireworkId.startsWith("FW_")) "FW004" else fireworkId

        // Sonido de lanzamiento
        audioEngine.playSound("sfx_launch_${normalizedId}", volume = 1f, pitch = 1f)

        // Sonido de vuelo del cohete
        audioEngine.playSound("sfx_flight_${normalizedId}", volume = 0.5f, pitch = 1f)

        // Velocidad del cohete según el balance configurado
        val rocketSpec = ROCKET_BALANCING[fireworkId]
        // Ids with no entry in ROCKET_BALANCING fly at 5.5 world units per second.
        val speed = rocketSpec?.speed ?: 5.5f
        val initialY = 1.5f
        
        // Semiancho horizontal del mundo proporcional a la relación de aspecto de la pantalla
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        val screenW = displayMetrics.widthPixels.toFloat()
        val screenH = displayMetrics.heightPixels.toFloat()
        // A zero height falls back to a 9:16 portrait ratio. Example: 1080x1920 gives 0.5625, so
        // maxHorizontalX = 2.8125.
        val aspectRatio = if (screenH > 0f) screenW / screenH else 0.5625f
        val maxHorizontalX = 5.0f * aspectRatio
        
        // Margen lateral de 0.2f
        val safeTargetX = if (fireworkId == "FW_TEXT") {
            val textStr = customText ?: "BOOM"
            val scale = when {
                textStr.length <= 3 -> 0.16f
                textStr.length <= 5 -> 0.13f
                else -> 0.10f
            }
            // Each character takes 6 scaled units, minus one trailing gap. Example: "BOOM" at 0.13
            // gives (24 - 1) * 0.13 = 2.99, so halfWidth = 1.495. With maxHorizontalX 2.8125,
            // targetX is then clamped to ±1.1175.
            val totalWidth = (textStr.length * 6 - 1) * scale
            val halfWidth = totalWidth / 2f
            val margin = 0.2f
            // The text must fit between the margins. Text wider than that (halfWidth + margin
            // above maxHorizontalX) is centred.
            val minTextX = -maxHorizontalX + margin + halfWidth
            val maxTextX = maxHorizontalX - margin - halfWidth
            if (minTextX <= maxTextX) targetX.coerceIn(minTextX, maxTextX) else 0f
        } else {
            targetX.coerceIn(-maxHorizontalX + 0.2f, maxHorizontalX - 0.2f)
        }

        // Distancia diagonal real hasta el objetivo y tiempo de vuelo
        val deltaTargetX = safeTargetX - startX
        val deltaTargetY = targetY - initialY
        // Flight time is the straight-line distance divided by speed. Example: (0, 1.5) to (3,
        // 5.5) is 5 units, which at 5.5 takes about 0.91 s.
        val distance = Math.sqrt((deltaTargetX * deltaTargetX + deltaTargetY * deltaTargetY).toDouble()).toFloat()
        val autoTimeToApex = distance / speed

        // The clamped X goes to the particle system, not the raw targetX, so the rocket never ends
        // off screen.
        val rocketNode = fireworkFactory.createEmitterGraph(fireworkId, targetY, autoTimeToApex, customText)
        // Pasamos la posición final (safeTargetX, targetY) junto con la inicial
        particleSystem.addEmitterNode(rocketNode, startX, initialY, 0f, fireworkId, safeTargetX, targetY)

        // Registrar el lanzamiento en el GameplayScene
        gameplayScene.registerLaunch(fireworkId)
    }

    /**
     * Crea instantáneamente una explosión de este artefacto sin cohete previo.
     */
    fun launchImmediate(fireworkId: String, posX: Float, posY: Float, customText: String? = null) {
        // A time to apex of 0 means no flight phase. Start and end are the same point. Session,
        // panel and use limits are not checked, and the launch is not registered.
        val explosionNode = fireworkFactory.createEmitterGraph(fireworkId, posY, 0f, customText)
        particleSystem.addEmitterNode(explosionNode, posX, posY, 0f, fireworkId, posX, posY)
    }

    /**
     * launchImmediate for a ground piece that burns for [duration] seconds (a chakri, an anaar); at
     * 0 its emitters would end on their first frame.
     */
    fun launchImmediate(fireworkId: String, posX: Float, posY: Float, customText: String?, duration: Float) {
        val node = fireworkFactory.createEmitterGraph(fireworkId, posY, duration, customText)
        particleSystem.addEmitterNode(node, posX, posY, 0f, fireworkId, posX, posY)
    }

    /**
     * Elimina emisores activos en una posición específica.
     */
    fun removeActiveEmittersAt(targetX: Float, targetY: Float, threshold: Float = 0.5f) {
        particleSystem.removeActiveEmittersAt(targetX, targetY, threshold)
    }

    /**
     * Escala visualmente los emisores activos cercanos a una posición.
     */
    fun setEmitterSizeMultiplierAt(targetX: Float, targetY: Float, multiplier: Float, threshold: Float = 0.5f) {
        particleSystem.setEmitterSizeMultiplierAt(targetX, targetY, multiplier, threshold)
    }

    /**
     * Detona catastróficamente el lanzador y termina la sesión.
     */
    fun detonateLauncher(fireworkId: String) {
        // Once the session has finished, further detonations do nothing, so this runs at most once
        // per session.
        if (gameplayScene.isSessionFinished.value) return

        // Sonido de explosión
        audioEngine.playSound("sfx_burst_large_01", volume = 1f, pitch = 0.7f)

        // Dispara la explosión de fin de juego desde el lanzador
        val catastrophicGraph = fireworkFactory.createCatastrophicExplosionGraph()
        // (0, 1.5) matches the default launch origin of launch(): startX 0 and initialY 1.5.
        particleSystem.addEmitterNode(catastrophicGraph, 0f, 1.5f, 0f, fireworkId)

        // Avisar game session finalizada
        gameplayScene.triggerLauncherDetonation()
    }

    private fun getLaunchSound(fireworkId: String): String {
        return "sfx_launch_$fireworkId"
    }
}
