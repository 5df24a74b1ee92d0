/*
 * Handles one press on the decoration canvas, from first touch until release. With the sparkler
 * tool it places a decoration at the touch point, then keeps placing more along the finger's path,
 * spaced by more than 16 ms. With any other tool it places one item at scale 1. Once the press
 * passes 350 ms, each further pointer event grows both that item's entry in placedLights and the
 * launch controller's emitter at the tap's world position. All selection states and both stacks go
 * straight to handlePlaceDeco.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntSize
import com.renrolor.game.ui.viewmodel.GameViewModel

internal suspend fun AwaitPointerEventScope.festivalOfLightsPlacementGesture(
    placedLights: SnapshotStateList<PlacedLight>,
    viewModel: GameViewModel,
    showVariationDropdown: MutableState<Boolean>,
    selectedTool: MutableState<DecoTool>,
    screenSize: MutableState<IntSize>,
    sparklePoints: SnapshotStateList<SparklePoint>,
    selectedColorHex: MutableState<String>,
    selectedDiyaType: MutableState<DiyaType>,
    selectedCandleType: MutableState<CandleType>,
    selectedLanternType: MutableState<LanternType>,
    selectedChakriType: MutableState<ChakriType>,
    selectedAnaarType: MutableState<AnaarType>,
    selectedSkyLanternType: MutableState<SkyLanternType>,
    redoStack: SnapshotStateList<DecoAction>,
    undoStack: SnapshotStateList<DecoAction>
) {
    // requireUnconsumed = false lets a press that another handler already consumed still start
    // this gesture.
    val down = awaitFirstDown(requireUnconsumed = false)
    showVariationDropdown.value = false
    val offset = down.position

    if (selectedTool.value == DecoTool.SPARKLER) {
        handlePlaceDeco(
            viewModel = viewModel, placedLights = placedLights,
            screenSize = screenSize, sparklePoints = sparklePoints,
            selectedColorHex = selectedColorHex,
            selectedDiyaType = selectedDiyaType,
            selectedCandleType = selectedCandleType,
            selectedLanternType = selectedLanternType,
            selectedChakriType = selectedChakriType,
            selectedAnaarType = selectedAnaarType,
            selectedSkyLanternType = selectedSkyLanternType,
            redoStack = redoStack, undoStack = undoStack,
            offset = offset, tool = selectedTool.value
        )
        var lastSparkle = System.currentTimeMillis()
        while (true) {
            val event = awaitPointerEvent()
            // Ends the loop once the original pointer is released or missing from the event.
            val change = event.changes.firstOrNull { it.id == down.id && it.pressed } ?: break
            val now = System.currentTimeMillis()
            // Places only when more than 16 ms have passed since the last placement, so with
            // events every 10 ms roughly every second one places.
            if (now - lastSparkle > 16L) {
                handlePlaceDeco(
                    viewModel = viewModel, placedLights = placedLights,
                    screenSize = screenSize, sparklePoints = sparklePoints,
                    selectedColorHex = selectedColorHex,
                    selectedDiyaType = selectedDiyaType,
                    selectedCandleType = selectedCandleType,
                    selectedLanternType = selectedLanternType,
                    selectedChakriType = selectedChakriType,
                    selectedAnaarType = selectedAnaarType,
                    selectedSkyLanternType = selectedSkyLanternType,
                    redoStack = redoStack, undoStack = undoStack,
                    offset = change.position, tool = selectedTool.value, noUpdate = true
                )
                lastSparkle = now
            }
        }
    } else {
        // First tap: place the item
        val lightId = System.currentTimeMillis() + (0..100000).random()
        // Starting scale, grown below while the press is held.
        var currentScale = 1.0f
        val sWidth = screenSize.value.width.toFloat()
        val sHeight = screenSize.value.height.toFloat()
        // Maps the tap to world units: x spans plus or minus aspect times 5, and y runs from 10 at
        // the top edge to 0 at the bottom.
        val asp = sWidth / sHeight
        val wWorld = asp * 5f
        val normX = offset.x / sWidth
        val normY = offset.y / sHeight
        // On a 1080x1920 screen, wWorld is 2.8125, so a centre tap gives worldX 0 and a left-edge
        // tap gives -5.625.
        val worldX = (normX - 0.5f) * 2f * wWorld
        val worldY = (1f - normY) * 10f

        // The returned id is used to find this item in placedLights while it grows.
        val placedId = handlePlaceDeco(
            viewModel = viewModel, placedLights = placedLights,
            screenSize = screenSize, sparklePoints = sparklePoints,
            selectedColorHex = selectedColorHex,
            selectedDiyaType = selectedDiyaType,
            selectedCandleType = selectedCandleType,
            selectedLanternType = selectedLanternType,
            selectedChakriType = selectedChakriType,
            selectedAnaarType = selectedAnaarType,
            selectedSkyLanternType = selectedSkyLanternType,
            redoStack = redoStack, undoStack = undoStack,
            offset = offset, tool = selectedTool.value, noUpdate = false,
            forcedId = lightId, scale = currentScale
        )

        // Holding the press grows the placed item and its emitter
        val pressStartTime = System.currentTimeMillis()
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id && it.pressed } ?: break
            val duration = System.currentTimeMillis() - pressStartTime
            // Growth is per pointer event, not per millisecond: from 1.0 it takes 44 events past
            // the 350 ms mark to reach the 4.5 cap.
            if (duration > 350L) {
                currentScale += 0.08f
                if (currentScale > 4.5f) currentScale = 4.5f
                // If no entry has this id, the list is left unchanged but the emitter still grows.
                val idx = placedLights.indexOfFirst { it.id == placedId }
                if (idx != -1) placedLights[idx] = placedLights[idx].copy(scale = currentScale)
                // Uses the original tap's world position even if the finger has moved since.
                viewModel.launchController.setEmitterSizeMultiplierAt(worldX, worldY, currentScale)
            }
        }
    }
}
