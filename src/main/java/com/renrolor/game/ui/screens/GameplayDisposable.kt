/*
 * Ends a gameplay session when a Compose disposable effect is disposed, switching the renderer out
 * of gameplay mode and clearing the view model's session.
 */
package com.renrolor.game.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.viewmodel.GameViewModel

internal class GameplayDisposable(
    private val renderer: RenrolorRenderer,
    private val viewModel: GameViewModel
) : DisposableEffectResult {
    override fun dispose() {
        renderer.isGameplayActive = false
        viewModel.clearGameplaySession()
    }
}
