/*
 * Plays the timeline as a firework show in volleys of one to three launches with random aim. Each
 * volley scrolls the list to its last entry and pauses before the next. The list size is re-read
 * on every step, so edits made during the show are picked up. The finally block restores
 * show-creator mode and clears the playing flags and job, so cancelling the coroutine also resets
 * the UI.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.renrolor.game.engine.core.GameState
import com.renrolor.game.ui.viewmodel.GameViewModel

import java.util.Random

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal suspend fun runFireworkShow(
    viewModel: GameViewModel,
    timelineList: SnapshotStateList<FireworkHUDItem>,
    random: Random,
    listState: LazyListState,
    currentPlayingIndex: MutableState<Int?>,
    isPlaying: MutableState<Boolean>,
    playJob: MutableState<Job?>
) {
    try {
        viewModel.gameEngine.setGameState(GameState.FREE_PLAY)
        
        var i = 0
        val total = timelineList.size
        // Volley cap grows with the list length; for example, 7 entries allow up to 2 launches at
        // once.
        val maxVolleyAllowed = when {
            total <= 5 -> 1
            total <= 10 -> 2
            else -> 3
        }

        while (i < timelineList.size) {
            val remaining = timelineList.size - i
            // nextInt(cap) + 1 gives 1 to cap, clipped so a volley never runs past the list end.
            val volleySize = minOf(random.nextInt(maxVolleyAllowed) + 1, remaining)
            
            // Two or three launches get separate horizontal bands, so the shots spread across the
            // sky instead of overlapping.
            val targetXs = when (volleySize) {
                1 -> listOf((random.nextFloat() * 2f - 1f) * 2f)
                2 -> listOf(-1.8f + random.nextFloat() * 1.0f, 0.8f + random.nextFloat() * 1f)
                else -> listOf(
                    -1.9f + random.nextFloat() * 0.8f, 
                    -0.4f + random.nextFloat() * 0.8f, 
                    1.1f + random.nextFloat() * 0.8f
                )
            }

            for (v in 0 until volleySize) {
                // Entries deleted during the stagger below end the volley early.
                val firework = timelineList.getOrNull(i + v) ?: break
                
                val tx = targetXs[v]
                // The start x is jittered by up to 0.6 around the target and kept within plus or
                // minus 2.2.
                val sx = ((random.nextFloat() * 2f - 1f) * 0.6f + tx).coerceIn(-2.2f, 2.2f)
                
                val aimIndex = random.nextInt(3)
                val ty = when (aimIndex) {
                    0 -> 3.5f + random.nextFloat() * 1.5f
                    1 -> 5.5f + random.nextFloat() * 1.7f
                    else -> 7.8f + random.nextFloat() * 1.4f
                }
                
                // Launches after the first in a volley are staggered by 300 to 549 ms.
                if (v > 0) delay((300 + random.nextInt(250)).toLong())
                
                viewModel.launchController.launch(firework.id, tx, ty, sx, firework.customText)
            }
            
            currentPlayingIndex.value = i + volleySize - 1
            // Clamped in case the list shrank during the launch delays, to 0 if it emptied.
            val lastIdx = minOf(i + volleySize - 1, timelineList.size - 1).coerceAtLeast(0)
            listState.animateScrollToItem(lastIdx)
            
            // Larger volleys get longer pauses so their bursts can finish.
            val delayTime = when (volleySize) {
                1 -> 1200L + random.nextInt(400)
                2 -> 1600L + random.nextInt(600)
                else -> 1800L + random.nextInt(800)
            }
            delay(delayTime)
            
            i += volleySize
        }
        
        // Lets the last bursts play out before the reset.
        delay(1800)
    } finally {
        // Reset UI state after the show
        currentPlayingIndex.value = null
        isPlaying.value = false
        viewModel.gameEngine.setGameState(GameState.SHOW_CREATOR)
        playJob.value = null
    }
}
