/*
 * Clears the renderer's gameplay-active flag when a Compose disposable effect leaves composition,
 * acting as its cleanup result.
 */
package com.renrolor.game.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.renrolor.game.engine.renderer.RenrolorRenderer

internal class GameplayActiveDisposable(
    private val renderer: RenrolorRenderer
) : DisposableEffectResult {
    override fun dispose() {
        renderer.isGameplayActive = false
    }
}
