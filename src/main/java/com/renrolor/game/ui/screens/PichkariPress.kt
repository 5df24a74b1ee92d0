package com.renrolor.game.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Coroutine logic for applying a pichkari press gesture.
 */
suspend fun PressGestureScope.pichkariPress(pichkariStartPos: MutableState<Offset>, offset: Offset) {
    // Press just sets the start position
    pichkariStartPos.value = offset
}
