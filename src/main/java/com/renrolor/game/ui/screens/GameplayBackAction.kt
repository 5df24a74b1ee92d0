package com.renrolor.game.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * Callable that forwards each invocation to handleGameplayBack with the five captured values
 * unchanged.
 */
class GameplayBackAction(
    private val viewModel: GameViewModel,
    private val onExitToMenu: () -> Any?,
    private val isSessionFinished: State<Boolean>,
    private val showPauseMenu: MutableState<Boolean>,
    private val showGameOverDialog: MutableState<Boolean>,
) : () -> Any? {
    override fun invoke(): Any? = handleGameplayBack(viewModel, onExitToMenu, isSessionFinished, showPauseMenu, showGameOverDialog)
}

/**
 * Back on the gameplay screen and its pause button. Before the session ends ([isSessionFinished])
 * it opens the pause menu ([showPauseMenu]) and pauses the engine, which Resume undoes. After the
 * end it shows the game-over dialog ([showGameOverDialog]) at once, and once that shows it leaves
 * through [onExitToMenu].
 */
internal fun handleGameplayBack(
    viewModel: GameViewModel,
    onExitToMenu: () -> Any?,
    isSessionFinished: State<Boolean>,
    showPauseMenu: MutableState<Boolean>,
    showGameOverDialog: MutableState<Boolean>,
): Any? {
    if (isSessionFinished.value) {
        if (showGameOverDialog.value) return onExitToMenu()
        showGameOverDialog.value = true
        return null
    }
    showPauseMenu.value = true
    viewModel.showPauseMenuState = true
    return viewModel.gameEngine.pause()
}
