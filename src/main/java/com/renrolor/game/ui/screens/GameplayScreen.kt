/*
 * Runs one gameplay session on top of the shared GameplayScene and its engine. On entry or a
 * mission change it sets the scene's campaign flags and restarts the engine, then collects the
 * scene's flows into state that drives a Compose layer over the GL canvas. A transparent Canvas
 * turns taps and drags into world units with toWorld and passes them to the launch controller or
 * to the scene's swipe slicing, and it draws targets back with toScreen. The pause menu, the
 * game-over dialog and next-mission navigation share MutableState holders that they read and
 * write, and GameplayBackAction reads and writes the same holders.
 */
package com.renrolor.game.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import com.renrolor.game.engine.core.GameState
import com.renrolor.game.engine.core.GameplayScene
import com.renrolor.game.engine.core.ROCKET_BALANCING
import com.renrolor.game.engine.core.TargetTier
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.components.GameCanvas
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlin.math.hypot
import kotlinx.coroutines.delay

/**
 * Free play, or a campaign mission when [isCampaignMode]. The GL canvas draws the fireworks; the
 * targets, pop-ups and HUD are drawn over it here. A tap launches the selected rocket at that point
 * (a tap on the launcher itself ignites it too close and detonates it); a drag slices targets while
 * swipe chances last. The campaign's next mission goes to [onNextMission].
 */
@Composable
fun GameplayScreen(
    viewModel: GameViewModel,
    renderer: RenrolorRenderer,
    isCampaignMode: Boolean,
    missionId: String?,
    onExitToMenu: () -> Unit,
    onOpenSettings: () -> Unit,
    onNextMission: (String) -> Unit,
) {
    val scene = viewModel.gameplayScene
    // The campaign flags go first: setGameState resets the session, which loads the mission's
    // time limit and objectives from them. Leaving clears the session (GameplayDisposable).
    DisposableEffect(missionId) {
        // Once the session is marked initialized, re-running this effect for the same mission id
        // leaves the session as it is. Only the first entry or a different id restarts it, so the
        // two view-model fields set below must stay in step with that restart.
        if (!viewModel.isGameplaySessionInitialized || viewModel.currentGameplaySessionMissionId != missionId) {
            scene.isCampaignMode = isCampaignMode
            scene.activeMissionId = missionId
            viewModel.gameEngine.start()
            // resume follows start so that a pause set by handleGameplayBack earlier is lifted
            // before the new session begins.
            viewModel.gameEngine.resume()
            viewModel.gameEngine.setGameState(if (isCampaignMode) GameState.CAMPAIGN else GameState.FREE_PLAY)
            viewModel.isGameplaySessionInitialized = true
            viewModel.currentGameplaySessionMissionId = missionId
            // The local pause flag starts as false here, so the view model's copy is set to match.
            // The effect on showPauseMenuState keeps the two in step afterwards.
            viewModel.showPauseMenuState = false
        }
        GameplayDisposable(renderer, viewModel)
    }
    // This is kept apart from the guarded effect above, so the renderer's flag is set on every
    // entry, including when the session is reused.
    DisposableEffect(missionId) {
        renderer.isGameplayActive = true
        GameplayActiveDisposable(renderer)
    }

    // Several of these stay as State objects instead of delegated values. The overlays, the dialog
    // and the remembered back action take State and read .value when they run, so they see the
    // current value and not one captured at composition.
    val scoreState = scene.score.collectAsState()
    val targetsDestroyedState = scene.targetsDestroyed.collectAsState()
    val combo = scene.combo.collectAsState()
    val remainingUses = scene.remainingUses.collectAsState()
    val isLauncherDetonated = scene.isLauncherDetonated.collectAsState()
    val isSessionFinished = scene.isSessionFinished.collectAsState()
    val isSessionWon = scene.isSessionWon.collectAsState()
    val showDetailsPanel = scene.showDetailsPanel.collectAsState()
    val targets = scene.targets.collectAsState()
    val persistentZones = scene.persistentZones.collectAsState()
    val remainingTimeSec by scene.remainingTimeSec.collectAsState()
    val swipeChances by scene.swipeChances.collectAsState()
    val highestCompletedLevel by viewModel.highestCompletedCampaignLevel.collectAsState()
    // The flow is remembered so that recomposition does not subscribe to a new flow. Until it
    // first emits, the list is empty and mission stays null.
    val missions by remember { viewModel.missionRepository.getMissions() }.collectAsState(emptyList())
    // mission is null in free play and before the list loads, so the environment switch and the
    // objectives line are both skipped then.
    val mission = missions.find { it.id == missionId }

    val showPauseMenuState = remember { mutableStateOf(false) }
    // This holds "" when there is no mission, which matches the comparison in the next-mission
    // effect, so nothing navigates at start.
    val currentMissionIdState = remember { mutableStateOf(missionId ?: "") }
    // One rocket is preselected so that the first tap launches. While this is null, taps are
    // ignored and the details button is disabled.
    val selectedIdState = remember { mutableStateOf<String?>("FW001") }
    val activeAccentColorState = rememberUpdatedState(Color(0xFFFF9900))
    // A snapshot list: BloomEventCollector adds events, and animateScoreAndRemove takes them out
    // after their animation. Each entry composes one floating label.
    val floatingScores = remember { mutableStateListOf<GameplayScene.BloomEvent>() }
    // This is the target of the flash animation. The animation's finishedListener sets it back to
    // 0, so each bloom flashes up and then fades out.
    val bloomFlashAlpha = remember { mutableStateOf(0f) }
    val showGameOverDialogByDelay = remember { mutableStateOf(false) }
    // Built once, in ROCKET_BALANCING's iteration order, which sets the order of the HUD.
    val hud = remember { ROCKET_BALANCING.values.map { FireworkHUDItem(it.id, it.name, it.emoji) } }
    // Rockets unlock with campaign progress: level 1 from the start, one more per completed mission.
    val effectiveUnlockLevel = highestCompletedLevel + 1
    var areaSize by remember { mutableStateOf(Size.Zero) }

    // Keyed on the environment id, so the renderer switches only when the mission's environment
    // changes; free play leaves it as it was.
    LaunchedEffect(mission?.environmentId) { mission?.let { renderer.activeEnvironmentId = it.environmentId } }
    // Keyed on Unit, so collection runs for as long as the screen stays composed.
    LaunchedEffect(Unit) { scene.bloomEvents.collect(BloomEventCollector(floatingScores, bloomFlashAlpha)) }
    LaunchedEffect(showPauseMenuState.value) { viewModel.showPauseMenuState = showPauseMenuState.value }
    // The dialog follows the end of the session after a short beat, so the last bursts are seen.
    LaunchedEffect(isSessionFinished.value) {
        // If isSessionFinished turns false before the delay ends, the effect restarts and this
        // coroutine is cancelled, so the dialog does not appear.
        if (isSessionFinished.value) {
            delay(1200)
            showGameOverDialogByDelay.value = true
        }
    }
    // The dialog's Next mission writes the new id here; the navigation opens that mission.
    LaunchedEffect(currentMissionIdState.value) {
        // For example, missionId "M1" with a written id "M2" calls onNextMission("M2"). While the
        // two match, nothing is called.
        if (currentMissionIdState.value != (missionId ?: "")) onNextMission(currentMissionIdState.value)
    }
    // Remembered without keys, so the action keeps the objects from the first composition. It
    // reads the state holders only when it is invoked.
    val onBack = remember {
        GameplayBackAction(viewModel, onExitToMenu, isSessionFinished, showPauseMenuState, showGameOverDialogByDelay)
    }
    // System back and the pause button share this action. After the session ends, the first back
    // shows the dialog at once, skipping the 1200 ms beat, and a second back exits.
    BackHandler { onBack() }

    // Each step takes 150 ms. The value rises to the bloom alpha, then the listener resets the
    // target to 0, so it falls back over another 150 ms.
    val flash by animateFloatAsState(
        bloomFlashAlpha.value, tween(150), label = "bloomFlash",
        finishedListener = { bloomFlashAlpha.value = 0f }
    )
    // Stars count only for a won campaign session; every other case gives 0, and no star animates.
    val stars = if (isCampaignMode && isSessionWon.value) scene.calculateStarsEarned() else 0
    // Star n grows to full size once the dialog shows and stars ≥ n, after a delay of 250·n ms.
    // With 2 stars, star 1 starts at 250 ms, star 2 at 500 ms, and star 3 stays at 0.
    val starScales = (1..3).map { n ->
        animateFloatAsState(
            if (showGameOverDialogByDelay.value && stars >= n) 1f else 0f,
            tween(300, delayMillis = 250 * n), label = "star$n"
        )
    }
    val missionIndex = missions.indexOfFirst { it.id == currentMissionIdState.value }
    // The next id follows the list order. With missions [A, B, C], current B gives C, while
    // current C, or an id not in the list as in free play, gives "".
    val nextMissionId = if (missionIndex >= 0) missions.getOrNull(missionIndex + 1)?.id ?: "" else ""

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0E1A))
            .onSizeChanged { areaSize = it.toSize() }
    ) {
        GameCanvas(renderer, viewModel.inputEngine, Modifier.fillMaxSize())
        // A transparent layer over the GL canvas for input and for targets. Both pointerInput
        // blocks are keyed on Unit and never restart, so they read state through .value at the
        // moment of each event.
        Canvas(
            Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    detectTapGestures { p ->
                        val id = selectedIdState.value ?: return@detectTapGestures
                        val w = toWorld(p, size.toSize())
                        // The launcher sits at world (0, 1.5). On a 1080×1920 area, a tap at (540,
                        // 1632) maps to x 0 and y (1 − 0.85)·10 = 1.5, a distance of 0, which is
                        // under 0.6, so it detonates.
                        if (hypot(w.x, w.y - 1.5f) < 0.6f) viewModel.launchController.detonateLauncher(id)
                        else viewModel.launchController.launch(id, w.x, w.y)
                    }
                }
                .pointerInput(Unit) {
                    // Set again at each drag start. consumeSwipeChance runs only while the session
                    // is unfinished, and it uses up a chance for every drag, even one that hits
                    // nothing.
                    var slicing = false
                    detectDragGestures(
                        onDragStart = { slicing = !isSessionFinished.value && scene.consumeSwipeChance() },
                        onDrag = { change, _ ->
                            val w = toWorld(change.position, size.toSize())
                            if (slicing) scene.registerSwipeSegment(w.x, w.y)
                        }
                    )
                }
        ) {
            // Pixels per world unit. This matches toScreen at zoom 1, where x maps as x·height/10,
            // so radii and positions agree.
            val unit = size.height / 10f
            persistentZones.value.forEach { drawCircle(Color(0x40FF5500), it.radius * unit, toScreen(it.x, it.y, size)) }
            targets.value.forEach { t ->
                val color = when (t.tier) {
                    TargetTier.LOW -> Color(0xFF4CAF50)
                    TargetTier.MEDIUM -> Color(0xFFFFC107)
                    TargetTier.HIGH -> Color(0xFFE53935)
                }
                // Alpha runs from 0.35 at zero health to 1.0 at full health. For example, 5 of 10
                // health gives 0.35 + 0.65·0.5 = 0.675.
                drawCircle(color, t.radius * unit, toScreen(t.x, t.y, size), alpha = 0.35f + 0.65f * t.health / t.maxHealth)
            }
            // The launcher at the rockets' origin (0, 1.5).
            drawCircle(Color(0xFFFF9900), 0.3f * unit, toScreen(0f, 1.5f, size))
        }
        floatingScores.forEach { event ->
            key(event) {
                val anim = remember { Animatable(0f) }
                LaunchedEffect(Unit) { animateScoreAndRemove(anim, floatingScores, event) }
                // This uses the Box's measured size because it is outside the Canvas. Before the
                // first measure, Size.Zero places every label at (0, 0).
                val p = toScreen(event.x, event.y, areaSize)
                // As anim goes from 0 to 1, the label rises 80 px and fades out. The colour string
                // is read as hex digits with "FF" prefixed for full opacity, so "#33CCFF" becomes
                // 0xFF33CCFF.
                Text(
                    if (event.score > 0) "${event.feedback}\n+${event.score}" else event.feedback,
                    color = Color(("FF" + event.feedbackColor.removePrefix("#")).toLong(16)),
                    fontSize = 14.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
                    modifier = Modifier
                        .offset { IntOffset(p.x.toInt() - 60, (p.y - 80f * anim.value).toInt() - 30) }
                        .alpha(1f - anim.value)
                )
            }
        }
        // Drawn after the world and the labels but before the HUD rows, so the flash tints the
        // scene and leaves the HUD readable.
        Box(Modifier.fillMaxSize().background(Color(0xFFFFE0B2).copy(alpha = flash)))

        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(Modifier.weight(1f)) {
                Text("✨ ${scoreState.value}", color = Color(0xFFFFD700), fontSize = 22.sp, fontWeight = FontWeight.Black)
                // toInt truncates the time, so 4.9 s shows as 4s.
                Text("⏱ ${remainingTimeSec.toInt()}s   ⚔️ x$swipeChances", color = Color.White, fontSize = 13.sp)
                mission?.let { m ->
                    Text("${m.title}: ${m.objectives.joinToString(" · ") { it.description }}", color = Color(0xAADDE1EF), fontSize = 11.sp)
                }
            }
            AnimatedVisibility(combo.value > 1) { ComboBadgeContent(combo) }
            // The pause button is hidden once the session finishes, so from then on only system
            // back reaches the game-over branch of the back action.
            if (!isSessionFinished.value) TextButton(onClick = { onBack() }) { Text("⏸️", fontSize = 20.sp) }
        }
        Row(
            Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LazyRow(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Items are keyed by rocket id, and every item shares the null content type.
                items(
                    count = hud.size,
                    key = ItemKeyAt({ it.id }, hud),
                    contentType = ItemContentTypeAt(NullContentType, hud),
                    itemContent = FireworkHudItemContent(
                        hud, effectiveUnlockLevel, selectedIdState, remainingUses,
                        activeAccentColorState, viewModel, isLauncherDetonated
                    )
                )
            }
            TextButton(onClick = { scene.setShowDetailsPanel(true) }, enabled = selectedIdState.value != null) {
                Text("ℹ️", fontSize = 20.sp)
            }
        }

        val detailsId = selectedIdState.value
        if (showDetailsPanel.value && detailsId != null) {
            Box(Modifier.fillMaxSize().background(Color(0xAA000000)), contentAlignment = Alignment.Center) {
                Card(
                    modifier = Modifier.fillMaxWidth(0.8f),
                    colors = CardDefaults.cardColors(containerColor = Color(0xF20F111E))
                ) {
                    // A rocket missing from remainingUses, or one with a negative count, shows ∞.
                    val uses = remainingUses.value[detailsId] ?: -1
                    RocketDetailsCardContent(ROCKET_BALANCING.getValue(detailsId), if (uses < 0) "∞" else "$uses", activeAccentColorState, viewModel)
                }
            }
        }
        // AnimatedVisibility supplies the AnimatedVisibilityScope receiver that PauseMenuOverlay
        // needs.
        AnimatedVisibility(showPauseMenuState.value) {
            PauseMenuOverlay(
                onOpenSettings, scoreState, targetsDestroyedState, viewModel,
                showPauseMenuState, isCampaignMode, onExitToMenu, currentMissionIdState
            )
        }
        // The dialog gets the mission-id holder and its own visibility flag. Writing a new id
        // starts the next-mission effect above.
        if (showGameOverDialogByDelay.value) {
            GameOverDialogContent(
                isLauncherDetonated.value, isSessionWon.value, isCampaignMode, nextMissionId, scoreState,
                targetsDestroyedState, starScales[0], starScales[1], starScales[2], stars,
                currentMissionIdState, viewModel, onExitToMenu, showGameOverDialogByDelay
            )
        }
    }
}

/**
 * Screen pixels to world units as the renderer projects them at its [zoom]: x over ±aspect·5·zoom,
 * y over 0..10·zoom from the bottom.
 */
internal fun toWorld(p: Offset, size: Size, zoom: Float = 1f) =
    Offset((p.x / size.width - 0.5f) * 10f * zoom * size.width / size.height, (1f - p.y / size.height) * 10f * zoom)

/** World units to screen pixels, the inverse of [toWorld]. */
internal fun toScreen(x: Float, y: Float, size: Size, zoom: Float = 1f) =
    Offset(size.width / 2f + x * size.height / (10f * zoom), (1f - y / (10f * zoom)) * size.height)
