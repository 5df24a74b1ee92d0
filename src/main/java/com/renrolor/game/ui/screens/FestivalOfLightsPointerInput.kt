/*
 * Suspending pointer-input extension whose empty body returns at once, handling no events.
 */
package com.renrolor.game.ui.screens

import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.festivalOfLightsPointerInput() {}
