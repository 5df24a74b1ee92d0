/*
 * Feeds bloom events from a flow into Compose state: each emitted event is appended to the shared
 * floating-score list and the flash alpha is set to 0.35, so composables reading either recompose.
 */
package com.renrolor.game.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.renrolor.game.engine.core.GameplayScene

import kotlinx.coroutines.flow.FlowCollector

internal class BloomEventCollector(
    private val floatingScores: SnapshotStateList<GameplayScene.BloomEvent>,
    private val bloomFlashAlpha: MutableState<Float>
) : FlowCollector<GameplayScene.BloomEvent> {
    override suspend fun emit(
        bloom: GameplayScene.BloomEvent
    ) {
        floatingScores.add(bloom)
        // Brief screen flash for each bloom
        bloomFlashAlpha.value = 0.35f
    }
}
