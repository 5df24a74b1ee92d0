package com.renrolor.game.engine.core

import com.renrolor.game.domain.engine.IAudioEngine
import com.renrolor.game.domain.engine.IInputEngine
import com.renrolor.game.domain.engine.IParticleEngine
import com.renrolor.game.domain.repository.PlayerProgressRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Facade for game state session handling.
 * Manages game updates, the loop, sounds, simulator pacing, particle cleanups,
 * and keeps background music synchronized to modes.
 */
@Singleton
class GameEngine @Inject constructor(
    private val particleEngine: IParticleEngine,
    private val audioEngine: IAudioEngine,
    private val inputEngine: IInputEngine,
    private val playerProgressRepository: PlayerProgressRepository,
    private val gameplayScene: GameplayScene
) {

    /**
     * Starts on SPLASH, and collectors see every later value set by setGameState.
     */
    private val _state = MutableStateFlow(GameState.SPLASH)
    val state: StateFlow<GameState> = _state.asStateFlow()

    /**
     * Written from outside the loop thread and read in tick on the loop thread, hence volatile.
     */
    @Volatile
    var simulatorTimeScale: Float = 1.0f

    @Volatile
    var isSimulatorPaused: Boolean = false

    private val gameLoop = GameLoop { dt ->
        tick(dt)
    }

    /**
     * Starts the game loop. Sound and music keep the player's saved on/off choices.
     */
    fun start() {
        gameLoop.start()
        Timber.d("GameEngine facade started")
    }

    /**
     * Stops the game loop and releases audio.
     */
    fun stop() {
        gameLoop.stop()
        audioEngine.release()
        Timber.d("GameEngine facade stopped")
    }

    /**
     * Pauses the game loop and all audio.
     */
    fun pause() {
        gameLoop.pause()
        audioEngine.pauseAll()
        Timber.d("GameEngine facade paused")
    }

    fun resume() {
        gameLoop.resume()
        audioEngine.resumeAll()
        Timber.d("GameEngine facade resumed")
    }

    /**
     * Checks if the particle engine currently holds any active particles.
     */
    fun hasActiveParticles(): Boolean {
        return particleEngine.getActiveParticles().isNotEmpty()
    }

    /**
     * Clears all particles.
     */
    fun clearParticles() {
        particleEngine.clearParticles()
        Timber.d("GameEngine particles cleared")
    }

    /**
     * Changes the active game mode, adjusting background music accordingly.
     */
    fun setGameState(newState: GameState) {
        _state.value = newState
        Timber.d("GameEngine State transitioned to: $newState")

        // Entering a play mode always resets the session, even when re-entering the same mode.
        if (newState == GameState.FREE_PLAY || newState == GameState.CAMPAIGN) {
            gameplayScene.resetSession()
        }

        when (newState) {
            GameState.MENU -> {
                audioEngine.startMusic("mus_menu_theme", true)
            }
            GameState.FREE_PLAY -> {
                audioEngine.startMusic("mus_varanasi_flute", true)
            }
            GameState.CAMPAIGN -> {
                // Builds a per-mission track id, such as "mus_campaign_MS005". With no active
                // mission, the festive track plays instead.
                val activeId = gameplayScene.activeMissionId
                Timber.d("GameEngine setGameState CAMPAIGN: activeMissionId = $activeId")
                if (activeId != null) {
                    val musicId = "mus_campaign_$activeId"
                    audioEngine.startMusic(musicId, true)
                } else {
                    audioEngine.startMusic("mus_diwali_festive", true)
                }
            }
            GameState.SIMULATOR -> {
                audioEngine.startMusic("mus_diwali_festive", true)
            }
            GameState.SPLASH -> {
                audioEngine.stopMusic()
            }
            GameState.SHOW_CREATOR -> {
                audioEngine.stopMusic()
            }
        }
    }

    /**
     * Called on the loop thread with the fixed 1/60 s step.
     */
    private fun tick(dt: Float) {
        // Time scale and pause apply only in SIMULATOR. For example, dt 1/60 with scale 0.5
        // advances particles by 1/120 s, and pausing yields 0.
        val actualDt = if (_state.value == GameState.SIMULATOR) {
            if (isSimulatorPaused) 0f else dt * simulatorTimeScale
        } else {
            dt
        }

        // Step the particle system using scaled dt
        if (actualDt > 0f) {
            particleEngine.update(actualDt)
        }

        // Update the gameplay scene logic using raw dt
        when (_state.value) {
            // The scene gets unscaled dt, and only in play modes. Other states leave it untouched.
            GameState.FREE_PLAY, GameState.CAMPAIGN -> {
                gameplayScene.update(dt)
            }
            else -> { }
        }
    }
}
