/*
 * Runs the Diwali decoration screen as a Compose Canvas over the engine's GL view. Each placed
 * light is drawn as a glow on the Canvas and is also started as an emitter through the launch
 * controller at the matching world point. Placing, clearing and rangoli toggles are DecoAction
 * values kept on undo and redo stacks, and applyDeco carries out an action in either direction, so
 * do, undo and redo share one path. Sparkles are short-lived points, aged by wall-clock time and
 * dropped after 1.5 s by a frame loop.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrolor.game.core.utils.FestivalType
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.components.GameCanvas
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/** What a tap places; the sparkler paints sparkles instead of placing a light. */
enum class DecoTool(val displayName: String, val emoji: String) {
    /**
     * The order of the entries is the order of the tool chips, since ChipRow walks the entries.
     */
    DIYA("Diya", "🪔"),
    CANDLE("Candle", "🕯️"),
    LANTERN("Lantern", "🏮"),
    CHAKRI("Chakri", "🌀"),
    ANAAR("Anaar", "🎇"),
    SKY_LANTERN("Sky Lantern", "🌠"),
    SPARKLER("Sparkler", "✨")
}

enum class DiyaType(val displayName: String, val emoji: String) {
    CLAY("Clay", "🪔"),
    BRASS("Brass", "🔆"),
    FLOATING("Floating", "🌊")
}

/**
 * Seven light colours. The first is the starting selection, and rangoli petals cycle through them
 * by index.
 */
private val LightPalette = listOf("#FFD700", "#FF5722", "#FF1744", "#00E676", "#00E5FF", "#E040FB", "#FFFFFF")

/** Screen pixels to world units, exactly as the placement gesture maps its press. */
private fun decoWorld(x: Float, y: Float, size: IntSize): Offset {
    // Needs a measured, non-zero size. x maps to plus or minus 5*(w/h) world units around the
    // centre, and y runs from 0 at the bottom to 10 at the top. On a 1080x2160 screen, the centre
    // (540, 1080) becomes (0, 5) and the top-right corner (1080, 0) becomes (2.5, 10).
    val w = size.width.toFloat()
    val h = size.height.toFloat()
    return Offset((x / w - 0.5f) * 2f * (w / h * 5f), (1f - y / h) * 10f)
}

/** Starts the light's persistent emitter at its point, coloured and qualified by its variant. */
private fun lightUp(viewModel: GameViewModel, light: PlacedLight, size: IntSize) {
    val w = decoWorld(light.x, light.y, size)
    // Lantern, sky lantern and sparkler share the lantern emitter. The variant reaches the engine
    // only through the colour string, for example "#FFD700_CLAY".
    val id = when (light.type) {
        DecoTool.DIYA -> "FW_DIWALI_DIYA"
        DecoTool.CANDLE -> "FW_DIWALI_CANDLE"
        DecoTool.CHAKRI -> "FW_DIWALI_CHAKRI"
        DecoTool.ANAAR -> "FW_DIWALI_ANAAR"
        DecoTool.LANTERN, DecoTool.SKY_LANTERN, DecoTool.SPARKLER -> "FW_DIWALI_LANTERN"
    }
    // The chakri and anaar burn for the times their emitters are shaped for (4.5 s and 5.5 s).
    val burn = when (light.type) { DecoTool.CHAKRI -> 4.5f; DecoTool.ANAAR -> 5.5f; else -> 0f }
    // The size multiplier is set by position after the launch, so it applies at the point where
    // the emitter was just started.
    viewModel.launchController.launchImmediate(id, w.x, w.y, "${light.colorHex}_${light.variation}", burn)
    viewModel.launchController.setEmitterSizeMultiplierAt(w.x, w.y, light.scale)
}

private fun lightOut(viewModel: GameViewModel, light: PlacedLight, size: IntSize) {
    // The world point is recomputed from screen pixels and the current size, so a light's emitters
    // are found at the point where lightUp started them only while that size is unchanged.
    val w = decoWorld(light.x, light.y, size)
    viewModel.launchController.removeActiveEmittersAt(w.x, w.y)
}

/**
 * Places the selected decoration at [offset] (screen pixels). The sparkler adds a sparkle point
 * (with a tick haptic on the first one of a drag, [noUpdate] false); every other tool adds a
 * [PlacedLight] with its emitter, records it for undo and returns its id (0 for the sparkler).
 */
fun handlePlaceDeco(
    viewModel: GameViewModel,
    placedLights: SnapshotStateList<PlacedLight>,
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
    undoStack: SnapshotStateList<DecoAction>,
    offset: Offset,
    tool: DecoTool,
    noUpdate: Boolean = false,
    forcedId: Long? = null,
    scale: Float = 1f
): Long {
    // A sparkle flies off in a random direction at 20 to 60 px per second, with a size of 4 to 10
    // px, and nothing is added to the undo stack for it.
    if (tool == DecoTool.SPARKLER) {
        val a = Random.nextFloat() * 2 * PI
        val speed = 20f + Random.nextFloat() * 40f
        sparklePoints += SparklePoint(
            offset.x, offset.y, selectedColorHex.value, size = 4f + Random.nextFloat() * 6f,
            dx = cos(a).toFloat() * speed, dy = sin(a).toFloat() * speed
        )
        // When noUpdate is true the haptic is skipped, so the later points of a drag stay silent.
        if (!noUpdate) viewModel.playTickHaptic()
        return 0L
    }
    // The variation is the selected sub-type's enum name, for example "CLAY" for a clay diya.
    val variation = when (tool) {
        DecoTool.DIYA -> selectedDiyaType.value.name
        DecoTool.CANDLE -> selectedCandleType.value.name
        DecoTool.LANTERN -> selectedLanternType.value.name
        DecoTool.CHAKRI -> selectedChakriType.value.name
        DecoTool.ANAAR -> selectedAnaarType.value.name
        DecoTool.SKY_LANTERN -> selectedSkyLanternType.value.name
        DecoTool.SPARKLER -> "default"
    }
    // forcedId replaces the generated id, so a light rebuilt under a known id is still found by
    // the id lookup that undo does.
    val light = PlacedLight(offset.x, offset.y, tool, selectedColorHex.value, variation = variation, scale = scale)
        .let { if (forcedId != null) it.copy(id = forcedId) else it }
    placedLights += light
    lightUp(viewModel, light, screenSize.value)
    // A new action makes the redo history stale, so the redo stack is dropped.
    undoStack += DecoAction.AddLight(light)
    redoStack.clear()
    viewModel.playClickHaptic()
    return light.id
}

/**
 * Diwali decoration: tap to place a light (hold to grow it), drag the sparkler to paint sparkles,
 * undo/redo/clear, rangoli, backdrop and the side-light sockets.
 */
@Composable
fun FestivalOfLightsScreen(
    viewModel: GameViewModel,
    renderer: RenrolorRenderer,
    onBackToMenu: () -> Unit,
    onFestivalTypeChange: (FestivalType) -> Unit
) {
    // These are snapshot lists and states, remembered for the screen's lifetime. placedLights
    // mirrors the engine emitters, and every change to it in this file comes with a lightUp or
    // lightOut.
    val placedLights = remember { mutableStateListOf<PlacedLight>() }
    val sparklePoints = remember { mutableStateListOf<SparklePoint>() }
    val undoStack = remember { mutableStateListOf<DecoAction>() }
    val redoStack = remember { mutableStateListOf<DecoAction>() }
    val showVariationDropdown = remember { mutableStateOf(false) }
    val selectedTool = remember { mutableStateOf(DecoTool.DIYA) }
    val screenSize = remember { mutableStateOf(IntSize.Zero) }
    val selectedColorHex = remember { mutableStateOf(LightPalette.first()) }
    val selectedDiyaType = remember { mutableStateOf(DiyaType.CLAY) }
    val selectedCandleType = remember { mutableStateOf(CandleType.PILLAR) }
    val selectedLanternType = remember { mutableStateOf(LanternType.CYLINDER) }
    val selectedChakriType = remember { mutableStateOf(ChakriType.SPINNER) }
    val selectedAnaarType = remember { mutableStateOf(AnaarType.MEDIUM) }
    val selectedSkyLanternType = remember { mutableStateOf(SkyLanternType.CLASSIC) }
    var rangoliOn by remember { mutableStateOf(false) }
    var rangoliPattern by remember { mutableStateOf(RangoliPattern.LOTUS_MANDALA) }
    var backdrop by remember { mutableStateOf(LightsBackdrop.MIDNIGHT_PALACE) }
    // Eight sockets in left and right pairs: even indices sit on the left, and pair k = i/2 sits
    // at 0.3 + 0.15k of the height with shape entry k. Socket 5 is therefore on the right at 0.6
    // with the third shape, and SocketShape needs at least four entries.
    val sockets = remember {
        List(8) { SideLightSocket(it, it % 2 == 0, 0.3f + (it / 2) * 0.15f, SocketShape.entries[it / 2]) }.toMutableStateList()
    }
    var frame by remember { mutableLongStateOf(0L) }

    DisposableEffect(Unit) { FestivalOfLightsCleanup(viewModel) }

    // Applies an action forwards (do/redo) or backwards (undo); returns the action to keep.
    fun applyDeco(action: DecoAction, undo: Boolean): DecoAction = when (action) {
        is DecoAction.AddLight -> if (undo) {
            // The light may have grown since it was placed, so the stack keeps its current form.
            val current = placedLights.firstOrNull { it.id == action.light.id } ?: action.light
            // remove matches by equality, and after growth the list's element differs from the
            // stored copy, hence the lookup by id first.
            placedLights.remove(current)
            lightOut(viewModel, current, screenSize.value)
            DecoAction.AddLight(current)
        } else {
            placedLights += action.light
            lightUp(viewModel, action.light, screenSize.value)
            action
        }
        is DecoAction.Clear -> {
            if (undo) {
                // Undoing a clear restores every saved light with its emitter, along with the
                // rangoli state at the time of the clear.
                action.lights.forEach { placedLights += it; lightUp(viewModel, it, screenSize.value) }
                rangoliOn = action.isRangoliOn
            } else {
                // Emitters are removed before the list is emptied, while each light's position is
                // still at hand.
                placedLights.forEach { lightOut(viewModel, it, screenSize.value) }
                placedLights.clear()
                rangoliOn = false
            }
            action
        }
        // isOn is the state the toggle turned the rangoli to.
        is DecoAction.ToggleRangoli -> { rangoliOn = if (undo) !action.isOn else action.isOn; action }
    }

    // Used for clears and rangoli toggles; lights placed by a gesture are pushed onto the stacks
    // in handlePlaceDeco instead.
    fun record(action: DecoAction) {
        undoStack += applyDeco(action, undo = false)
        redoStack.clear()
    }

    // The effect restarts when sparkles appear. The loop drops each sparkle 1.5 s after its
    // timestamp by wall clock and ends once none are left.
    LaunchedEffect(sparklePoints.isNotEmpty()) {
        while (sparklePoints.isNotEmpty()) withFrameMillis { ms ->
            sparklePoints.removeAll { System.currentTimeMillis() - it.timestamp > 1500L }
            frame = ms
        }
    }

    Box(Modifier.fillMaxSize()) {
        // The GL view underneath shows the engine emitters started for the placed lights.
        GameCanvas(renderer, viewModel.inputEngine, Modifier.fillMaxSize())
        Canvas(
            Modifier.fillMaxSize()
                .onSizeChanged { screenSize.value = it }
                .testTag("lightsCanvas")
                .pointerInput(Unit) { festivalOfLightsPointerInput() }
                .pointerInput(Unit) {
                    awaitEachGesture {
                        festivalOfLightsPlacementGesture(
                            placedLights, viewModel, showVariationDropdown, selectedTool, screenSize, sparklePoints,
                            selectedColorHex, selectedDiyaType, selectedCandleType, selectedLanternType,
                            selectedChakriType, selectedAnaarType, selectedSkyLanternType, redoStack, undoStack
                        )
                    }
                }
        ) {
            frame // redraws each sparkle frame
            // Translucent sky over the GL view, so the engine's glow shows through.
            drawRect(Brush.verticalGradient(listOf(backdrop.skyColorStart, backdrop.skyColorEnd)), alpha = 0.6f)
            if (rangoliOn) {
                // The rangoli sits low and centred. Its petals ring the centre at 50 px, numbering
                // 8, 5, 4 or 6 by pattern, and each is coloured by its index in LightPalette.
                val centre = Offset(size.width / 2f, size.height * 0.85f)
                val petals = when (rangoliPattern) {
                    RangoliPattern.LOTUS_MANDALA -> 8
                    RangoliPattern.PEACOCK_STAR -> 5
                    RangoliPattern.GEOMETRIC_FLOW -> 4
                    RangoliPattern.FLORAL_BLOSSOM -> 6
                }
                repeat(petals) {
                    val a = it * 2 * PI / petals
                    drawCircle(festivalColor(LightPalette[it % LightPalette.size]), 28f, centre + Offset(cos(a).toFloat(), sin(a).toFloat()) * 50f)
                }
                drawCircle(festivalColor(selectedColorHex.value), 24f, centre)
            }
            placedLights.forEach {
                val c = festivalColor(it.colorHex)
                // A soft halo of 30 px times scale and flare surrounds a solid core of 12 px times
                // scale. At scale 1.5 and flare 1 these are 45 and 18 px.
                drawCircle(c, 30f * it.scale * it.flareScale, Offset(it.x, it.y), alpha = 0.3f)
                drawCircle(c, 12f * it.scale, Offset(it.x, it.y))
            }
            val now = System.currentTimeMillis()
            sparklePoints.forEach {
                // Age is in seconds, from the same clock the loop uses. At 0.75 s a sparkle has
                // moved 0.75*(dx, dy) px and is half faded, reaching zero at 1.5 s, when the loop
                // removes it.
                val age = (now - it.timestamp) / 1000f
                val p = Offset(it.x + it.dx * age, it.y + it.dy * age)
                val alpha = (1f - age / 1.5f).coerceIn(0f, 1f)
                rotate(it.rotation, p) {
                    drawLine(festivalColor(it.colorHex), p - Offset(it.size, 0f), p + Offset(it.size, 0f), 2f, alpha = alpha)
                    drawLine(festivalColor(it.colorHex), p - Offset(0f, it.size), p + Offset(0f, it.size), 2f, alpha = alpha)
                }
            }
        }
        // Each socket hangs at its height ratio on its side. A tap flips it and gives it the
        // current colour, replacing the list element so the chip redraws.
        sockets.forEachIndexed { i, s ->
            Text(
                s.shape.emoji, fontSize = 18.sp,
                modifier = Modifier.align(if (s.isLeft) Alignment.TopStart else Alignment.TopEnd)
                    .offset { IntOffset(0, (s.yRatio * screenSize.value.height).toInt()) }
                    .background(if (s.isOn) festivalColor(s.colorHex).copy(alpha = s.brightness) else Color.Transparent, CircleShape)
                    .clickable { sockets[i] = s.copy(isOn = !s.isOn, colorHex = selectedColorHex.value) }
                    .padding(6.dp)
            )
        }
        Column(Modifier.padding(8.dp)) {
            FestivalSwitchRow(FestivalType.FESTIVAL_OF_LIGHTS, onBackToMenu, onFestivalTypeChange)
            ChipRow(DecoTool.entries, selectedTool.value, { "${it.emoji} ${it.displayName}" }) {
                selectedTool.value = it
                // Only the sparkler has no variants to pick.
                showVariationDropdown.value = it != DecoTool.SPARKLER
            }
            // Shows the variant chips for the selected tool; each picker writes the state that
            // handlePlaceDeco reads for the light's variation.
            if (showVariationDropdown.value) when (selectedTool.value) {
                DecoTool.DIYA -> ChipRow(DiyaType.entries, selectedDiyaType.value, { "${it.emoji} ${it.displayName}" }) { selectedDiyaType.value = it }
                DecoTool.CANDLE -> ChipRow(CandleType.entries, selectedCandleType.value, { "${it.emoji} ${it.displayName}" }) { selectedCandleType.value = it }
                DecoTool.LANTERN -> ChipRow(LanternType.entries, selectedLanternType.value, { "${it.emoji} ${it.displayName}" }) { selectedLanternType.value = it }
                DecoTool.CHAKRI -> ChipRow(ChakriType.entries, selectedChakriType.value, { "${it.emoji} ${it.displayName}" }) { selectedChakriType.value = it }
                DecoTool.ANAAR -> ChipRow(AnaarType.entries, selectedAnaarType.value, { "${it.emoji} ${it.displayName}" }) { selectedAnaarType.value = it }
                DecoTool.SKY_LANTERN -> ChipRow(SkyLanternType.entries, selectedSkyLanternType.value, { "${it.emoji} ${it.displayName}" }) { selectedSkyLanternType.value = it }
                DecoTool.SPARKLER -> {}
            }
            Row {
                LightPalette.forEach { hex -> FestivalChip("●", hex == selectedColorHex.value, festivalColor(hex)) { selectedColorHex.value = hex } }
            }
            Row {
                // Undo pops the last action, applies it backwards and pushes what applyDeco
                // returns onto the redo stack; redo is the mirror image. An empty stack yields
                // null, and nothing happens.
                FestivalChip("↶ Undo") { undoStack.removeLastOrNull()?.let { redoStack += applyDeco(it, undo = true) } }
                FestivalChip("↷ Redo") { redoStack.removeLastOrNull()?.let { undoStack += applyDeco(it, undo = false) } }
                // toList takes a snapshot of the lights, so the action still holds them after the
                // list is cleared.
                FestivalChip("🧹 Clear") { record(DecoAction.Clear(placedLights.toList(), rangoliOn)) }
                // The action stores the state to switch to, which is the opposite of the current
                // one.
                FestivalChip(if (rangoliOn) "Rangoli on" else "Rangoli off", rangoliOn) { record(DecoAction.ToggleRangoli(!rangoliOn)) }
            }
            ChipRow(RangoliPattern.entries, rangoliPattern, { "${it.emoji} ${it.displayName}" }) { rangoliPattern = it }
            ChipRow(LightsBackdrop.entries, backdrop, { "${it.emoji} ${it.displayName}" }) { backdrop = it }
        }
    }
}
