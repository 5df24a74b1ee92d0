/*
 * Holds the simulator screen's settings and run state as Compose snapshot state, so any composable
 * that reads a property recomposes when it is written. The fields fall into groups: selection,
 * fuse, camera, auto-launch, playback controls, popup, weather and stats. No method here changes
 * several fields together, so callers write each field directly. timeScale is worked out again
 * from isSlowMotion on every read.
 */
package com.renrolor.game.ui.simulator

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

class SimulatorState {

    // ── Selection ─────────────────────────────────────────────────────────────
    var selectedCrackerIndex by mutableIntStateOf(0)
    // Explicit nullable type; null means nothing has been placed yet.
    var placedPosition by mutableStateOf<Offset?>(null)

    // ── Simulation ────────────────────────────────────────────────────────────
    var fuseState by mutableStateOf(FuseState.IDLE)
    /**
     * Starts at 0f, and nothing in this class limits its range.
     */
    var fuseBurnProgress by mutableFloatStateOf(0f)

    // ── Camera ────────────────────────────────────────────────────────────────
    var cameraZoom by mutableFloatStateOf(1f)
    /**
     * Only a horizontal camera offset is kept, with no Y counterpart.
     */
    var cameraOffsetX by mutableFloatStateOf(0f)

    // ── Auto-launch ───────────────────────────────────────────────────────────
    var autoLaunchMode by mutableStateOf(AutoLaunchMode.OFF)
    /**
     * The default of 2.5 seconds is kept whether or not autoLaunchMode is OFF.
     */
    var autoLaunchDelaySec by mutableFloatStateOf(2.5f)

    // ── Controls ──────────────────────────────────────────────────────────────
    var isPaused by mutableStateOf(false)
    /**
     * This flag is read by timeScale below, so setting it changes the speed returned on the next
     * read.
     */
    var isSlowMotion by mutableStateOf(false)
    var isHudVisible by mutableStateOf(true)

    // ── Popup panel ───────────────────────────────────────────────────────────
    var activePopup by mutableStateOf(SimulatorPopup.NONE)

    // ── Weather effects ───────────────────────────────────────────────────────
    var windStrength by mutableStateOf(WindStrength.CALM)
    var fogLevel by mutableStateOf(FogLevel.NONE)
    var isRainEnabled by mutableStateOf(false)
    var isCinematicMode by mutableStateOf(false)

    // ── Stats ─────────────────────────────────────────────────────────────────
    var totalLaunched by mutableIntStateOf(0)
    var showCelebration by mutableStateOf(false)

    /**
     * This float starts at 0f and is held as snapshot state like the rest.
     */
    var starSeed by mutableFloatStateOf(0f)

    // Slow motion runs the simulation at 30% speed.
    val timeScale: Float
        get() = if (isSlowMotion) 0.3f else 1f
}
