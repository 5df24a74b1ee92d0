/*
 * When the disposable effect ends, clears the game engine's particles and then stops the audio
 * engine's music.
 */
package com.renrolor.game.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.renrolor.game.ui.viewmodel.GameViewModel

class ColorFestivalCleanup(private val viewModel: GameViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.gameEngine.clearParticles()
        viewModel.audioEngine.stopMusic()
    }
}
