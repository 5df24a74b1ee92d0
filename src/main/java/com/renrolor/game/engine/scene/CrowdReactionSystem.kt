/*
 * Watches the gameplay scene's combo stream from construction onward and plays a crowd sound when
 * the combo rises past 5 or 10, comparing each value with the one seen before.
 */
package com.renrolor.game.engine.scene

import com.renrolor.game.domain.engine.IAudioEngine
import com.renrolor.game.engine.core.GameplayScene
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Triggers crowd cheers under specific combo event milestones.
 */
@Singleton
class CrowdReactionSystem @Inject constructor(
    private val gameplayScene: GameplayScene,
    private val audioEngine: IAudioEngine
) {
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var lastCombo: Int = 1

    init {
        scope.launch {
            gameplayScene.combo.collectLatest { combo ->
                handleComboChange(combo)
            }
        }
    }

    private fun handleComboChange(combo: Int) {
        if (combo == lastCombo) return
        
        // For example, going from 4 to 5 plays the ooh and 9 to 10 plays the aah, while 5 to 6
        // plays nothing.
        if (combo >= 5 && lastCombo < 5) {
            Timber.d("CrowdReactionSystem: Playing crowd ooh (combo = $combo)")
            audioEngine.playSound("sfx_crowd_ooh", volume = 0.6f)
        } else if (combo >= 10 && lastCombo < 10) {
            Timber.d("CrowdReactionSystem: Playing crowd aah/cheer (combo = $combo)")
            audioEngine.playSound("sfx_crowd_aah", volume = 0.8f)
        }
        
        // Stored on every change, drops included, so falling below 5 lets the next climb play a
        // cue again.
        lastCombo = combo
    }
}
