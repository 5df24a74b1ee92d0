package com.renrolor.game.ui.viewmodel

import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renrolor.game.data.local.assets.ContentParser
import com.renrolor.game.data.local.datastore.PreferencesDataStore
import com.renrolor.game.domain.engine.IAudioEngine
import com.renrolor.game.domain.engine.IInputEngine
import com.renrolor.game.domain.model.FestivalShopItem
import com.renrolor.game.domain.repository.FireworkRepository
import com.renrolor.game.domain.repository.MissionRepository
import com.renrolor.game.domain.repository.PlayerProgressRepository
import com.renrolor.game.engine.core.GameEngine
import com.renrolor.game.engine.core.GameplayScene
import com.renrolor.game.engine.input.HapticManager
import com.renrolor.game.engine.input.LaunchController
import com.renrolor.game.engine.particle.FireworkFactory
import com.renrolor.game.engine.particle.ParticlePool
import com.renrolor.game.engine.particle.ParticleSystem
import com.renrolor.game.ui.simulator.CrackerCategory
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel exposing the game engine, player progress and settings state.
 */
@HiltViewModel
class GameViewModel @Inject constructor(
    val gameEngine: GameEngine,
    val gameplayScene: GameplayScene,
    val inputEngine: IInputEngine,
    val audioEngine: IAudioEngine,
    val launchController: LaunchController,
    val playerProgressRepository: PlayerProgressRepository,
    val missionRepository: MissionRepository,
    private val fireworkRepository: FireworkRepository,
    private val preferencesDataStore: PreferencesDataStore,
    val hapticManager: HapticManager,
    val particlePool: ParticlePool,
    private val particleSystem: ParticleSystem,
    private val contentParser: ContentParser,
    private val fireworkFactory: FireworkFactory
) : ViewModel() {

    /**
     * Checking if first launch (and onboarding tutorial) is completed.
     */
    val firstLaunchDone = preferencesDataStore.firstLaunchDoneFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Exposing player progress globally to trackers.
     */
    val playerProgress = playerProgressRepository.getPlayerProgress().stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = null
    )

    /**
     * Defaults stand in while progress is still null: zero sparkles, zero stars and level 1.
     */
    val totalSparkles = playerProgress.map { it?.totalSparkles ?: 0L }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)
    val totalStars = playerProgress.map { it?.totalStars ?: 0 }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val playerLevel = playerProgress.map { it?.level ?: 1 }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 1)

    /** Total completed missions count calculated on flow emission */
    val completedMissions = missionRepository.getMissions()
        .map { list -> list.count { mission -> mission.starsEarned > 0 } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /** Total missions available count */
    val totalMissions = missionRepository.getMissions()
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 25)

    /** Highest level number, taken from the digits of the ids of missions with stars earned */
    val highestCompletedCampaignLevel = missionRepository.getMissions()
        .map { missions -> 
            missions
                .filter { it.starsEarned > 0 }
                .mapNotNull { m -> m.id.filter { it.isDigit() }.toIntOrNull() }
                .maxOrNull() ?: 0
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /** Total unlocked firework elements count */
    val unlockedFireworks = fireworkRepository.getFireworks()
        .map { list -> list.count { it.isUnlocked } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /** Currently unlocked skins string */
    val unlockedSkins = preferencesDataStore.unlockedSkinsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /** Active skin type */
    val activeSkin = preferencesDataStore.activeSkinFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "DEFAULT")

    /** Target frame rate */
    val targetFps = preferencesDataStore.targetFpsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 60)

    /** Scene style option */
    val sceneStyle = preferencesDataStore.sceneStyleFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "MEDIUM")

    /** Haptic vibration response switch */
    val hapticsEnabled = preferencesDataStore.hapticsEnabledFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /** Reduced visual animations state toggle */
    val reduceMotion = preferencesDataStore.reduceMotionFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /** Marks onboarding and basic tutorial as finished */
    fun markOnboardingComplete() {
        // The write runs in viewModelScope and is cancelled if the ViewModel is cleared before it
        // finishes.
        viewModelScope.launch {
            preferencesDataStore.setFirstLaunchDone(true)
        }
    }

    /** Items on sale in the shop: every festival's shop items from content/festivals.json. */
    suspend fun shopItems(): List<FestivalShopItem> =
        contentParser.parseFestivals().getOrDefault(emptyList()).flatMap { it.shopItems }

    /** Spends coins to unlock a skin and makes it the active one. */
    fun unlockSkin(skinId: String, cost: Int) {
        viewModelScope.launch {
            // The cached value is null until the repository has emitted, and with WhileSubscribed
            // it can be stale if nothing is collecting. In that case the purchase is dropped
            // silently and no coins are spent.
            val progress = playerProgress.value ?: return@launch
            // A cost equal to the balance is allowed and leaves zero. For example, 500 coins and a
            // cost of 300 save a balance of 200.
            if (progress.totalFestivalCoins >= cost) {
                val updated = progress.copy(totalFestivalCoins = progress.totalFestivalCoins - cost)
                // Coins are saved before the skin is added to the unlocked set and made active, so
                // a purchase never unlocks a skin without first charging for it.
                playerProgressRepository.savePlayerProgress(updated)
                preferencesDataStore.unlockSkin(skinId)
                preferencesDataStore.setActiveSkin(skinId)
            }
        }
    }

    /** Sets an active skin choice */
    fun selectSkin(skinId: String) {
        viewModelScope.launch {
            preferencesDataStore.setActiveSkin(skinId)
        }
    }

    /** Updates the target frame rate */
    fun setTargetFps(fps: Int) {
        viewModelScope.launch {
            preferencesDataStore.setTargetFps(fps)
        }
    }

    /** Updates the scene style */
    fun setSceneStyle(style: String) {
        viewModelScope.launch {
            preferencesDataStore.setSceneStyle(style)
        }
    }

    /** Updates device tactile hardware feedback */
    fun setHapticsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesDataStore.setHapticsEnabled(enabled)
        }
    }

    /** Updates the reduced motion setting */
    fun setReduceMotion(enabled: Boolean) {
        viewModelScope.launch {
            preferencesDataStore.setReduceMotion(enabled)
        }
    }
    
    /** Currently mounted Level ID session tracking */
    var currentGameplaySessionMissionId: String? = null

    /** Flag indicating if a particular gameplay session scene has been set up yet. */
    var isGameplaySessionInitialized: Boolean = false

    /** Indicating interactive overlay show-state */
    var showPauseMenuState: Boolean = false

    /**
     * Drops current gameplay session tracking.
     */
    fun clearGameplaySession() {
        // Resets every session field so the next gameplay screen sets itself up again and starts
        // unpaused.
        isGameplaySessionInitialized = false
        currentGameplaySessionMissionId = null
        showPauseMenuState = false
        // The scene's campaign flags are cleared as well, so a later non-campaign session does not
        // keep the previous mission id.
        gameplayScene.isCampaignMode = false
        gameplayScene.activeMissionId = null
    }

    /**
     * After a launcher detonation a tap on a rocket card opens the details panel on the selected
     * rocket: what blew up, with its stats and ammo left.
     */
    fun openPostMortemTelemetry() = gameplayScene.setShowDetailsPanel(true)

    /**
     * Plays the pop cracker click haptic.
     */
    fun playClickHaptic() {
        hapticManager.playPopCrackerClick()
    }

    /**
     * Plays the sparkler tick haptic.
     */
    fun playTickHaptic() {
        hapticManager.playSparklerTick()
    }

    /**
     * Reports if the engine still has active particles.
     */
    fun hasActiveParticles(): Boolean = gameEngine.hasActiveParticles()

    /**
     * Triggers the fireworks tree for simulator.
     */
    fun launchForSimulator(category: CrackerCategory, fireworkId: String, posX: Float, posY: Float) {
        // Rocket, candle and cake bursts are aimed above the launch point. For example, a rocket
        // at posY 2.0 targets 9.5. Every other category keeps its target at the launch height.
        val targetY = when (category) {
            CrackerCategory.ROCKET -> posY + 7.5f
            CrackerCategory.CANDLE -> posY + 6.0f
            CrackerCategory.CAKE -> posY + 6.5f
            else -> posY
        }
        // Per-category lifetime handed to the emitter graph. Categories not listed, such as
        // GARLAND and BOMB, get 0.
        val duration = when (category) {
            CrackerCategory.ROCKET -> 1.50f
            CrackerCategory.CANDLE -> 1.20f
            CrackerCategory.CAKE -> 1.30f
            CrackerCategory.FOUNTAIN -> 5.50f
            CrackerCategory.SPINNER -> 4.50f
            CrackerCategory.SPARKLER -> 8.00f
            else -> 0f
        }

        val graph = fireworkFactory.createEmitterGraph(fireworkId, targetY, duration)
        // The node starts at (posX, posY) and its target is (posX, targetY), so the path is
        // straight up with no horizontal drift.
        particleSystem.addEmitterNode(graph, posX, posY, 0f, fireworkId, posX, targetY)

        // Audio trigger based on category
        when (category) {
            // Launch sounds are looked up by firework id, so each id needs a matching
            // "sfx_launch_" entry. The two numbers after the key are tuned per category.
            CrackerCategory.ROCKET -> audioEngine.playSound3D("sfx_launch_${fireworkId}", 1.0f, 1.0f, posX, posY)
            CrackerCategory.CANDLE -> audioEngine.playSound3D("sfx_launch_${fireworkId}", 0.9f, 1.3f, posX, posY)
            CrackerCategory.CAKE -> audioEngine.playSound3D("sfx_launch_${fireworkId}", 1.0f, 0.9f, posX, posY)
            CrackerCategory.FOUNTAIN -> audioEngine.playSound3D("sfx_launch_${fireworkId}", 0.8f, 0.8f, posX, posY)
            CrackerCategory.SPINNER -> audioEngine.playSound3D("sfx_launch_${fireworkId}", 0.8f, 1.4f, posX, posY)
            // Sparkler, garland and bomb use shared sound keys instead of per-firework ones. BOMB
            // reuses the sparkle sound with different numbers.
            CrackerCategory.SPARKLER -> audioEngine.playSound3D("sfx_sparkle_01", 0.9f, 1.0f, posX, posY)
            CrackerCategory.GARLAND -> audioEngine.playSound3D("sfx_crackle_01", 1.0f, 1.0f, posX, posY)
            CrackerCategory.BOMB -> audioEngine.playSound3D("sfx_sparkle_01", 0.8f, 1.5f, posX, posY)
        }
    }

    /**
     * Retrieves the positions of active rockets for the given firework.
     */
    fun getActiveRocketPositions(fireworkId: String): List<Offset> {
        // Converts the particle system's positions into Compose Offsets, keeping their x and y
        // values unchanged.
        return particleSystem.getActiveRocketPositions(fireworkId).map { Offset(it.x, it.y) }
    }

    /**
     * Clears up all active particles.
     */
    fun clearSimulatorParticles() {
        gameEngine.clearParticles()
    }

}
