package com.renrolor.game.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * Callable that forwards each invocation to gameplayScreenLambda with the five captured values
 * unchanged.
 */
class GameplayScreenLambda3(
    private val model: GameViewModel,
    private val function: () -> Any?,
    private val state: State<*>,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
) : () -> Any? {
    override fun invoke(): Any? = gameplayScreenLambda(model, function, state, firstState, secondState)
}

/**
 * Back on the gameplay screen and its pause button. Before the session ends ([state], the scene's
 * isSessionFinished) it opens the pause menu ([firstState]) and pauses the engine, which Resume
 * undoes. After the end it shows the game-over dialog ([secondState]) at once, and once that shows
 * it leaves through [function] (onExitToMenu).
 */
@Suppress("UNCHECKED_CAST")
internal fun gameplayScreenLambda(
    model: GameViewModel,
    function: () -> Any?,
    state: State<*>,
    firstState: MutableState<*>,
    secondState: MutableState<*>,
): Any? {
    if (state.value == true) {
        if (secondState.value == true) return function()
        (secondState as MutableState<Boolean>).value = true
        return null
    }
    (firstState as MutableState<Boolean>).value = true
    model.showPauseMenuState = true
    return model.gameEngine.pause()
}
