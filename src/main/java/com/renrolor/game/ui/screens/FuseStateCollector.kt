/*
 * Runs one simulated firecracker from lit fuse to reset. When a BURNING fuse state is collected,
 * it launches a coroutine that fills the fuse progress, marks the cracker exploded and asks the
 * view model to fire it. It then animates the operation progress and puts the shared simulator
 * state back to idle. Any other fuse state is ignored.
 */
package com.renrolor.game.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.renrolor.game.ui.simulator.CrackerCategory
import com.renrolor.game.ui.simulator.FuseState
import com.renrolor.game.ui.simulator.SIMULATOR_CRACKERS
import com.renrolor.game.ui.simulator.SimulatorState
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// ─── Fuse State Collector ───────────────────────────────────────────────────

internal class FuseStateCollector(
    private val scope: CoroutineScope,
    private val state: SimulatorState,
    private val viewModel: GameViewModel,
    private val operationProgress: MutableState<Float>
) : FlowCollector<FuseState> {
    /**
     * Returns as soon as the coroutine is launched, so collection is not blocked. A second BURNING
     * value starts another, overlapping sequence.
     */
    override suspend fun emit(value: FuseState) {
        if (value == FuseState.BURNING) {
            scope.launch {
                val currentCracker = SIMULATOR_CRACKERS[state.selectedCrackerIndex]
                // For example, a fuseTimeSec of 2.5 gives 2500 ms, or 156 steps of 16 ms. The 100
                // ms floor keeps steps at least 6, so the division below never divides by zero.
                val fuseMs = (currentCracker.fuseTimeSec * 1000f).toLong().coerceAtLeast(100L)
                val stepMs = 16L
                val steps = fuseMs / stepMs
                for (step in 0 until steps.toInt()) {
                    // Using step + 1 means the last pass sets the progress to exactly 1.
                    state.fuseBurnProgress = (step + 1).toFloat() / steps
                    delay(stepMs)
                }
                // Explosion
                state.fuseState = FuseState.EXPLODED
                // If nothing was placed, the firework fires from a fixed default point.
                val worldPos = state.placedPosition ?: Offset(0f, 1.5f)
                viewModel.launchForSimulator(
                    currentCracker.category,
                    currentCracker.fireworkId,
                    worldPos.x,
                    worldPos.y
                )
                state.totalLaunched++
                // Advance the operation progress over a category-specific duration
                val category = currentCracker.category
                // This when has no else branch, so adding a CrackerCategory fails to compile until
                // it gets a duration here.
                val opDuration = when (category) {
                    CrackerCategory.SPINNER -> 4500L
                    CrackerCategory.FOUNTAIN -> 5500L
                    CrackerCategory.CAKE -> 5000L
                    CrackerCategory.GARLAND -> 2500L
                    CrackerCategory.SPARKLER -> 8000L
                    CrackerCategory.CANDLE -> 4000L
                    CrackerCategory.ROCKET -> 2000L
                    CrackerCategory.BOMB -> 1000L
                }
                val opStartTime = System.currentTimeMillis()
                // Progress is based on wall-clock time; a ROCKET at 1000 ms shows 0.5. If the
                // scope is cancelled, the loop ends early and the reset below never runs.
                while (isActive) {
                    val elapsed = System.currentTimeMillis() - opStartTime
                    if (elapsed >= opDuration) {
                        operationProgress.value = 1f
                        break
                    }
                    operationProgress.value = elapsed.toFloat() / opDuration
                    delay(16)
                }
                // Wait a category-specific time before resetting to idle
                val finalDelay = when (category) {
                    CrackerCategory.FOUNTAIN -> 2400L
                    CrackerCategory.CAKE -> 1500L
                    else -> 800L
                }
                delay(finalDelay)
                // Clearing these values makes the simulator ready for the next placement and fuse.
                state.fuseState = FuseState.IDLE
                state.placedPosition = null
                state.fuseBurnProgress = 0f
                operationProgress.value = 0f
            }
        }
    }
}
