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
