/*
 * Returned from a DisposableEffect; on dispose it clears engine particles, then stops the audio
 * engine's music.
 */
package com.renrolor.game.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.renrolor.game.ui.viewmodel.GameViewModel

internal class FestivalOfLightsCleanup(
    private val viewModel: GameViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.gameEngine.clearParticles()
        viewModel.audioEngine.stopMusic()
    }
}
