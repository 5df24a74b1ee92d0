/*
 * Composes the cracker simulator from three layers: the game canvas at full size, a sky overlay,
 * and a HUD with controls, popups and a category dock. The overlay draws fog, rain and the
 * selected cracker's casing, and takes taps and pinches. All screen values live in one remembered
 * SimulatorState. Effects copy pause, time scale and wind into the engine, copy zoom and pan into
 * the input engine after every composition, and hand each change of fuseState to a
 * FuseStateCollector. IGNITE and auto-launch both start a launch only by setting fuseState to
 * BURNING. Leaving the screen restores the engine, wind and camera defaults and clears the
 * simulator particles.
 */
package com.renrolor.game.ui.simulator

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.renrolor.game.domain.engine.IInputEngine
import com.renrolor.game.engine.core.GameState
import com.renrolor.game.engine.physics.PhysicsEngine
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.components.GameCanvas
import com.renrolor.game.ui.screens.FuseStateCollector
import com.renrolor.game.ui.screens.InfoDocumentationCardContent
import com.renrolor.game.ui.screens.toScreen
import com.renrolor.game.ui.screens.toWorld
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlinx.coroutines.delay

/**
 * Cracker simulator: pick a cracker from the category dock, tap to place it, IGNITE it.
 * The fuse runs through [FuseStateCollector]; pause, slow motion and wind go to the engine.
 */
@Composable
fun SimulatorScreen(viewModel: GameViewModel, renderer: RenrolorRenderer, onBackToMenu: () -> Unit) {
    // Remembered per composition, so every visit to the screen starts from a fresh SimulatorState.
    // Every effect, gesture and panel below reads and writes this one object.
    val state = remember { SimulatorState() }
    // Kept outside SimulatorState and handed to FuseStateCollector, the only code here that can
    // write it. The overlay and the Operation bar read it, and the overlay treats a value below 1
    // as a launch still in flight.
    val operationProgress = remember { mutableStateOf(0f) }
    val scope = rememberCoroutineScope()
    var showInfo by remember { mutableStateOf(false) }
    // Category whose variant selector is open (doc step 2); null means closed.
    var openCategory by remember { mutableStateOf<CrackerCategory?>(null) }
    val engine = viewModel.gameEngine

    // Keyed on Unit, so the mode is set once on entry and the cleanup runs once when the screen
    // leaves composition.
    DisposableEffect(Unit) {
        engine.setGameState(GameState.SIMULATOR)
        onDispose {
            // windScale is global and applies in every mode, so its default comes back on leave.
            PhysicsEngine.windScale = 1f
            // Reset so that no other mode inherits a pause or a slow motion set here.
            engine.isSimulatorPaused = false
            engine.simulatorTimeScale = 1f
            // The other screens draw at the default camera.
            viewModel.inputEngine.zoomScale = 1f
            viewModel.inputEngine.cameraX = 0f
            viewModel.clearSimulatorParticles()
        }
    }
    // Restarts whenever any of the three keys changes, so the engine always mirrors the current
    // HUD choices. Wind reaches physics as the chosen strength's particleMultiplier.
    LaunchedEffect(state.isPaused, state.timeScale, state.windStrength) {
        engine.isSimulatorPaused = state.isPaused
        engine.simulatorTimeScale = state.timeScale
        PhysicsEngine.windScale = state.windStrength.particleMultiplier
    }
    // One camera, the renderer's: zoom 2 shows half the sky, and 1000 px of pan move the
    // background by one width, as a drag on the game view does. Set before this frame draws the
    // casing with the same zoom.
    val zoomScale = 1f / state.cameraZoom
    val cameraX = -state.cameraOffsetX / 1000f
    // SideEffect runs after each successful composition, so the input engine gets both values on
    // every recomposition, not only when they change. The tap handler reads zoomScale back from
    // there.
    SideEffect {
        viewModel.inputEngine.zoomScale = zoomScale
        viewModel.inputEngine.cameraX = cameraX
    }
    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector lives for the whole screen. snapshotFlow emits the
        // current fuseState first and then each distinct new value, so setting the same state
        // twice reaches the collector once.
        snapshotFlow { state.fuseState }.collect(FuseStateCollector(scope, state, viewModel, operationProgress))
    }
    // Auto-launch: whenever the fuse is idle, wait the delay, pick the next cracker and light it.
    LaunchedEffect(state.autoLaunchMode, state.fuseState, state.autoLaunchDelaySec) {
        // Any change of the three keys cancels a pending delay and starts over, so moving the
        // delay slider restarts the wait. Setting BURNING below reruns this effect, which then
        // returns here until the fuse is IDLE again.
        if (state.autoLaunchMode == AutoLaunchMode.OFF || state.fuseState != FuseState.IDLE) return@LaunchedEffect
        // Example: a delay of 2.5 s gives a 2500 ms wait.
        delay((state.autoLaunchDelaySec * 1000f).toLong())
        val current = SIMULATOR_CRACKERS[state.selectedCrackerIndex]
        state.selectedCrackerIndex = when (state.autoLaunchMode) {
            AutoLaunchMode.CATEGORY -> {
                // Example: from index 0 (Flower Pot, FOUNTAIN), same is [0, 1, 2, 3, 4] and the
                // next pick is 1; from 4 it wraps to 0. indexOf never returns -1, because current
                // is the entry at selectedCrackerIndex.
                val same = SIMULATOR_CRACKERS.indices.filter { SIMULATOR_CRACKERS[it].category == current.category }
                same[(same.indexOf(state.selectedCrackerIndex) + 1) % same.size]
            }
            // May pick the same cracker again.
            AutoLaunchMode.RANDOM_ONE -> SIMULATOR_CRACKERS.indices.random()
            // The show walks through every cracker in list order.
            AutoLaunchMode.CRACKER_SHOW -> (state.selectedCrackerIndex + 1) % SIMULATOR_CRACKERS.size
            else -> state.selectedCrackerIndex
        }
        // This is the same step IGNITE takes; the collector sees the change through snapshotFlow.
        state.fuseState = FuseState.BURNING
    }

    Box(Modifier.fillMaxSize().background(Color(0xFF0A0E1A))) {
        // Drawn first, so the overlay and HUD below are drawn over it.
        GameCanvas(renderer, viewModel.inputEngine, Modifier.fillMaxSize())
        // Sky layer: tap places the cracker (world frame of the renderer), pinch/drag move the camera.
        Canvas(
            Modifier.fillMaxSize()
                .pointerTapAndCamera(state, viewModel.inputEngine)
        ) {
            // Fog is a flat tint over the whole sky, drawn at the level's overlayAlpha.
            if (state.fogLevel != FogLevel.NONE) drawRect(Color(0xFFB0BEC5).copy(alpha = state.fogLevel.overlayAlpha))
            if (state.isRainEnabled) for (i in 0 until 40) {
                // The 40 rain streaks sit at fixed fractional positions. For example, i = 1 lands
                // at 0.618 of the width and 0.371 of the height, and i = 2 at 0.236 and 0.742. The
                // rain is therefore the same pattern in every frame.
                val x = (i * 0.618f % 1f) * size.width
                val y = (i * 0.371f % 1f) * size.height
                // Each streak runs 6 px left and 28 px down from its start.
                drawLine(Color(0x668AB4F8), Offset(x, y), Offset(x - 6f, y + 28f), 2f)
            }
            val cracker = SIMULATOR_CRACKERS[state.selectedCrackerIndex]
            // Once lit, the casing follows its launched piece while the operation runs.
            val flying = if (state.fuseState == FuseState.EXPLODED && operationProgress.value < 1f) viewModel.getActiveRocketPositions(cracker.fireworkId).lastOrNull() else null
            // A flying piece takes the place of the placed spot. With neither, nothing is drawn,
            // so no casing shows until a tap has placed one or a piece of this fireworkId is in
            // flight.
            val pos = flying ?: state.placedPosition ?: return@Canvas
            // World to screen as the renderer projects it, so the casing sits on its fireworks.
            val (cx, cy) = toScreen(pos.x, pos.y, size, zoomScale)
            // Casing size follows zoom: at cameraZoom 2 it is 56 by 112 px, and at 0.5 it is 14 by
            // 28 px.
            val w = 28f * state.cameraZoom
            val h = 56f * state.cameraZoom
            // The casing stands on the projected point with its base at cy. The gradient runs from
            // gradientStart at the top to gradientEnd at the base.
            drawRoundRect(
                Brush.verticalGradient(listOf(Color(cracker.gradientStart), Color(cracker.gradientEnd)), cy - h, cy),
                Offset(cx - w / 2f, cy - h), Size(w, h), CornerRadius(6f)
            )
            // The fuse shortens as it burns.
            drawLine(Color(0xFFFFC107), Offset(cx, cy - h), Offset(cx, cy - h - 20f * (1f - state.fuseBurnProgress)), 3f)
        }

        // Sits outside the HUD block, so the toggle stays on screen while the HUD is hidden.
        TextButton(onClick = { state.isHudVisible = !state.isHudVisible }, Modifier.align(Alignment.TopEnd)) {
            Text(if (state.isHudVisible) "Hide HUD" else "Show HUD")
        }
        if (state.isHudVisible) {
            Column(Modifier.fillMaxWidth().padding(8.dp).padding(top = 40.dp)) {
                Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onBackToMenu) { Text("Back") }
                    Text("Launched: ${state.totalLaunched}", color = Color.White)
                    TextButton(onClick = { state.isPaused = !state.isPaused }) { Text(if (state.isPaused) "Resume" else "Pause") }
                    TextButton(onClick = { state.isSlowMotion = !state.isSlowMotion }) { Text(if (state.isSlowMotion) "Normal" else "Slow-mo") }
                    // drop(1) leaves the first declared entry without a button. Tapping the open
                    // popup's button again sets NONE and closes the panel.
                    SimulatorPopup.entries.drop(1).forEach { p ->
                        TextButton(onClick = { state.activePopup = if (state.activePopup == p) SimulatorPopup.NONE else p }) {
                            // The label comes from the enum name, so the entry WEATHER shows as
                            // Weather.
                            Text(p.name.lowercase().replaceFirstChar { it.uppercase() })
                        }
                    }
                    TextButton(onClick = { showInfo = true }) { Text("Info") }
                }
                if (state.activePopup != SimulatorPopup.NONE) PopupPanel(state)
            }

            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(8.dp)) {
                val cracker = SIMULATOR_CRACKERS[state.selectedCrackerIndex]
                Text("${cracker.category.emoji} ${cracker.name}", color = Color.White)
                Text("Fuse", color = Color.White, fontSize = 11.sp)
                // The lambdas read the progress at the time the bar draws.
                LinearProgressIndicator(progress = { state.fuseBurnProgress }, modifier = Modifier.fillMaxWidth())
                Text("Operation", color = Color.White, fontSize = 11.sp)
                LinearProgressIndicator(progress = { operationProgress.value }, modifier = Modifier.fillMaxWidth())
                // Enabled only while the fuse is IDLE, the same rule the tap handler uses for
                // placing. A cracker cannot be relit or moved from here mid-launch.
                Button(
                    onClick = { state.fuseState = FuseState.BURNING },
                    enabled = state.fuseState == FuseState.IDLE,
                    shape = RoundedCornerShape(6.dp),
                    modifier = Modifier.fillMaxWidth().height(52.dp).padding(top = 4.dp)
                ) { Text("IGNITE") }
                // The variant selector keeps each entry's index in SIMULATOR_CRACKERS, so a pick
                // stores the list index that the rest of the screen reads.
                openCategory?.let { category ->
                    Column(Modifier.background(Color(0xCC111827)).padding(6.dp)) {
                        SIMULATOR_CRACKERS.forEachIndexed { index, c ->
                            if (c.category != category) return@forEachIndexed
                            Row(
                                Modifier.fillMaxWidth().padding(2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(Modifier.size(18.dp, 30.dp).background(Brush.verticalGradient(listOf(Color(c.gradientStart), Color(c.gradientEnd)))))
                                // Choosing a variant also closes the selector.
                                TextButton(onClick = { state.selectedCrackerIndex = index; openCategory = null }) {
                                    Text("${c.name} - ${c.description}", fontSize = 12.sp)
                                }
                            }
                        }
                    }
                }
                // Category carousel dock
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Tapping the open category closes its selector, and tapping another category
                    // switches to it.
                    CrackerCategory.entries.forEach { category ->
                        Card(
                            onClick = { openCategory = if (openCategory == category) null else category },
                            colors = CardDefaults.cardColors(containerColor = Color(0xFF1F2937))
                        ) {
                            Text("${category.emoji}\n${category.label}", color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(8.dp))
                        }
                    }
                }
            }
        }
    }

    // The dialog closes either from its dismiss request or from the content's own onDismiss.
    if (showInfo) {
        Dialog(onDismissRequest = { showInfo = false }) {
            Card(Modifier.fillMaxWidth().height(520.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF111827))) {
                InfoDocumentationCardContent(onDismiss = { showInfo = false })
            }
        }
    }
}

/** Tap places the cracker while the fuse is idle; pinch zooms and drag moves the camera sideways. */
private fun Modifier.pointerTapAndCamera(state: SimulatorState, camera: IInputEngine): Modifier = this
    .pointerInput(Unit) {
        // Both pointerInput blocks are keyed on Unit, so neither restarts on recomposition. Taps
        // are ignored unless the fuse is IDLE. A tap is converted with the camera's current
        // zoomScale, which the SideEffect above keeps at 1 / cameraZoom, so placing matches
        // drawing.
        detectTapGestures { tap ->
            if (state.fuseState != FuseState.IDLE) return@detectTapGestures
            // The renderer's screen→world mapping at the camera's zoom.
            state.placedPosition = toWorld(tap, size.toSize(), camera.zoomScale)
        }
    }
    .pointerInput(Unit) {
        // Zoom multiplies and is then clamped: 2.0 pinched by 1.5 would be 3.0 and is held at 2.5.
        // Only the horizontal part of the pan is used.
        detectTransformGestures { _, pan, zoom, _ ->
            state.cameraZoom = (state.cameraZoom * zoom).coerceIn(0.5f, 2.5f)
            state.cameraOffsetX += pan.x
        }
    }

/**
 * Shows the controls of the active popup. WEATHER shows wind, fog and rain, CAMERA shows zoom and
 * orbit, SETTINGS shows both groups, and TOOLS shows the auto-launch mode and delay. Every control
 * writes straight into state, and the effects in SimulatorScreen carry each change on.
 */
@Composable
private fun PopupPanel(state: SimulatorState) {
    val popup = state.activePopup
    Column(Modifier.fillMaxWidth().background(Color(0xE6111827), RoundedCornerShape(8.dp)).padding(8.dp)) {
        // Settings holds both the camera and the weather values (doc step 5).
        if (popup == SimulatorPopup.WEATHER || popup == SimulatorPopup.SETTINGS) {
            Choices(WindStrength.entries, state.windStrength, { it.label }) { state.windStrength = it }
            Choices(FogLevel.entries, state.fogLevel, { "Fog ${it.label}" }) { state.fogLevel = it }
            // Rain is offered as a two-chip choice over false and true.
            Choices(listOf(false, true), state.isRainEnabled, { if (it) "Rain on" else "Rain off" }) { state.isRainEnabled = it }
        }
        if (popup == SimulatorPopup.CAMERA || popup == SimulatorPopup.SETTINGS) {
            // Shown with one decimal, so a zoom of 2 reads 2.0.
            Text("Zoom ${"%.1f".format(state.cameraZoom)}", color = Color.White)
            Slider(state.cameraZoom, { state.cameraZoom = it }, valueRange = 0.5f..2.5f)
            // toInt cuts toward zero, so -12.7 shows as -12.
            Text("Orbit ${state.cameraOffsetX.toInt()}", color = Color.White)
            Slider(state.cameraOffsetX, { state.cameraOffsetX = it }, valueRange = -300f..300f)
        }
        if (popup == SimulatorPopup.TOOLS) {
            Choices(AutoLaunchMode.entries, state.autoLaunchMode, { it.label }) { state.autoLaunchMode = it }
            Text("Delay ${"%.1f".format(state.autoLaunchDelaySec)} s", color = Color.White)
            // The slider keeps the auto-launch wait between 0.5 and 10 s.
            Slider(state.autoLaunchDelaySec, { state.autoLaunchDelaySec = it }, valueRange = 0.5f..10f)
        }
    }
}

/**
 * Renders one FilterChip per option in a scrollable row. A chip shows as selected when its option
 * equals selected, and a tap passes that option to onSelect, leaving the state change to the
 * caller.
 */
@Composable
private fun <T> Choices(options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(label(option)) })
        }
    }
}
