/*
 * Runs a Holi paint wall drawn entirely on a Compose Canvas. Taps and pichkari drags become
 * PaintSplat records, balloon throws become FlyingBalloon records, and pichkari drags also leave
 * fading WaterStreamSegment records. All three live in snapshot lists remembered by the screen. A
 * frame loop advances balloons and streams, turns each arriving balloon into a splat, and writes a
 * frame value that the Canvas reads so it redraws. The chip helpers here also build the toolbars
 * of the Diwali screen, and leaving composition hands cleanup to ColorFestivalCleanup.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrolor.game.core.utils.FestivalType
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/** Holi colours, each with its red, yellow and blue (RYB) components. */
private val HoliPalette = linkedMapOf(
    "#FF1744" to floatArrayOf(1f, 0f, 0f),
    "#FFEB3B" to floatArrayOf(0f, 1f, 0f),
    "#2979FF" to floatArrayOf(0f, 0f, 1f),
    "#FF9100" to floatArrayOf(1f, 1f, 0f),
    "#00E676" to floatArrayOf(0f, 1f, 1f),
    "#D500F9" to floatArrayOf(1f, 0f, 1f)
)

/** The plain surface colour of each canvas design. */
private fun CanvasDesign.surface() = when (this) {
    // The when has no else branch and so covers every design, which means a new CanvasDesign entry
    // must be given its own colour here before the code compiles.
    CanvasDesign.RUSTIC_BRICK -> Color(0xFF9C4A32)
    CanvasDesign.MIDNIGHT_SLATE -> Color(0xFF2B2F3A)
    CanvasDesign.GOLDEN_SAND -> Color(0xFFE3C27A)
    CanvasDesign.WHITE_MARBLE -> Color(0xFFF4F4F4)
    CanvasDesign.IVORY_PAPER -> Color(0xFFFFFBEA)
}

/**
 * Uses the Android colour parser, which throws IllegalArgumentException on a string it cannot
 * read; the screens here pass strings taken from their own palettes.
 */
internal fun festivalColor(hex: String) = Color(android.graphics.Color.parseColor(hex))

/** A plain clickable label used by the festival toolbars. */
@Composable
internal fun FestivalChip(label: String, selected: Boolean = false, color: Color = Color.White, onClick: () -> Unit) {
    Text(
        label, color = color, fontSize = 14.sp,
        modifier = Modifier.padding(3.dp)
            .background(Color.Black.copy(alpha = if (selected) 0.85f else 0.45f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 5.dp)
    )
}

/** Back to the menu, then one chip per other festival. */
@Composable
internal fun FestivalSwitchRow(current: FestivalType, onBackToMenu: () -> Unit, onFestivalTypeChange: (FestivalType) -> Unit) {
    // The row scrolls sideways so every chip stays reachable when there are more festivals than
    // fit across the screen; the current festival is left out, so every chip is a switch.
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        FestivalChip("← Back", onClick = onBackToMenu)
        FestivalType.entries.filter { it != current }.forEach { FestivalChip("${it.emoji} ${it.title}") { onFestivalTypeChange(it) } }
    }
}

@Composable
internal fun <T> ChipRow(items: List<T>, selected: T?, label: (T) -> String, onPick: (T) -> Unit) {
    // A chip is selected when its item equals the selected one, so passing null highlights no
    // chip.
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        items.forEach { FestivalChip(label(it), it == selected) { onPick(it) } }
    }
}

/**
 * Picks one shape per splat by what it carries, checked in order: powder offsets win over spike
 * factors, then the handprint tool, then a plain disc. A gulal splat of radius 70 becomes 30 dots
 * of radius 8.75, scattered within 70 px of the centre.
 */
private fun DrawScope.drawSplat(s: PaintSplat) {
    val c = festivalColor(s.colorHex)
    val o = Offset(s.x, s.y)
    when {
        s.powderOffsets.isNotEmpty() -> s.powderOffsets.forEach { drawCircle(c, s.radius / 8f, o + it, alpha = 0.75f) }
        // Spike factors become a closed polygon in which vertex i sits at angle i*2*PI/n and
        // distance radius*factor. A bucket splat (radius 120, 14 factors between 0.7 and 1.3)
        // therefore has 14 points between 84 and 156 px out.
        s.spikeFactors.isNotEmpty() -> drawPath(Path().apply {
            s.spikeFactors.forEachIndexed { i, f ->
                val a = i * 2 * PI / s.spikeFactors.size
                val p = o + Offset(cos(a).toFloat(), sin(a).toFloat()) * (s.radius * f)
                if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
            }
            close()
        }, c)
        // Draws a palm disc of radius r plus five finger discs of radius r/3, spaced r/2 apart
        // across x and raised by 1.2r. For r = 34 the fingers sit at x offsets from -34 to 34,
        // 40.8 px above the centre.
        s.toolType == HoliTool.HANDPRINT -> {
            drawCircle(c, s.radius, o)
            repeat(5) { drawCircle(c, s.radius / 3f, o + Offset((it - 2) * s.radius / 2f, -s.radius * 1.2f)) }
        }
        else -> drawCircle(c, s.radius, o)
    }
}

/**
 * Holi paint wall: pick a tool, a colour and a canvas design, then paint by tapping (or, with the
 * pichkari, dragging a water stream). Balloons fly from the bottom centre and burst at the tap.
 */
@Composable
fun ColorFestivalScreen(
    viewModel: GameViewModel,
    renderer: RenrolorRenderer,
    onBackToMenu: () -> Unit,
    onFestivalTypeChange: (FestivalType) -> Unit
) {
    val selectedTool = remember { mutableStateOf(HoliTool.PICHKARI) }
    var selectedColorHex by remember { mutableStateOf(HoliPalette.keys.first()) }
    var design by remember { mutableStateOf(CanvasDesign.RUSTIC_BRICK) }
    // These are snapshot lists, so adding or removing an item recomposes and redraws the Canvas
    // that reads them.
    val splats = remember { mutableStateListOf<PaintSplat>() }
    val balloons = remember { mutableStateListOf<FlyingBalloon>() }
    val streams = remember { mutableStateListOf<WaterStreamSegment>() }
    val pichkariStartPos = remember { mutableStateOf(Offset.Zero) }
    // Holds the measured Canvas size, which balloons use to start from the bottom centre.
    var size by remember { mutableStateOf(IntSize.Zero) }
    // Holds the last frame time from the loop; the Canvas reads it only so that it is invalidated
    // on every animation frame.
    var frame by remember { mutableLongStateOf(0L) }

    DisposableEffect(Unit) { ColorFestivalCleanup(viewModel) }

    // The hex must be a HoliPalette key, since getValue throws NoSuchElementException otherwise.
    // It defaults to the current selection, but a bursting balloon passes its own colour so a
    // later colour change does not affect it.
    fun splat(tool: HoliTool, at: Offset, radius: Float, hex: String = selectedColorHex) {
        val ryb = HoliPalette.getValue(hex)
        splats += PaintSplat(
            at.x, at.y, hex, radius, tool,
            powderOffsets = if (tool == HoliTool.GULAL || tool == HoliTool.SPRAY) List(30) {
                val a = Random.nextFloat() * 2 * PI
                Offset(cos(a).toFloat(), sin(a).toFloat()) * (sqrt(Random.nextFloat()) * radius)
            } else emptyList(),
            spikeFactors = if (tool == HoliTool.BALLOON || tool == HoliTool.BUCKET) List(14) { 0.7f + Random.nextFloat() * 0.6f } else emptyList(),
            rybR = ryb[0], rybY = ryb[1], rybB = ryb[2]
        )
    }

    // The when covers every HoliTool, so a new tool needs a branch here. The balloon tool paints
    // nothing yet; it only launches a balloon from the bottom centre toward the tap.
    fun paintAt(at: Offset) = when (val tool = selectedTool.value) {
        HoliTool.PICHKARI -> splat(tool, at, 22f)
        HoliTool.BALLOON -> balloons += FlyingBalloon(System.nanoTime(), size.width / 2f, size.height.toFloat(), at.x, at.y, selectedColorHex)
        HoliTool.HANDPRINT -> splat(tool, at, 34f)
        HoliTool.GULAL -> splat(tool, at, 70f)
        HoliTool.SPRAY -> splat(tool, at, 36f)
        HoliTool.BUCKET -> splat(tool, at, 120f)
    }

    // Balloons fly and water streams fade only while there are any, so the loop ends when idle.
    LaunchedEffect(balloons.isNotEmpty() || streams.isNotEmpty()) {
        // Because the effect is keyed on the boolean, it restarts, and so runs the loop again,
        // when the lists go from empty to non-empty; the restart on false finds nothing to do.
        // Balloons reach their target after 20 frames at 0.05 per frame, and streams fade out over
        // about 25 frames at 0.04.
        while (balloons.isNotEmpty() || streams.isNotEmpty()) withFrameMillis { ms ->
            balloons.forEach { it.progress = (it.progress + 0.05f).coerceAtMost(1f) }
            // filter first copies the finished balloons, so removing them does not change the list
            // being iterated. Each one then bursts as a 60 px balloon splat in its own colour.
            balloons.filter { it.progress >= 1f }.forEach {
                balloons.remove(it)
                splat(HoliTool.BALLOON, Offset(it.targetX, it.targetY), 60f, it.colorHex)
            }
            streams.forEach { it.age += 0.04f }
            streams.removeAll { it.age >= 1f }
            frame = ms
        }
    }

    Box(Modifier.fillMaxSize()) {
        Canvas(
            Modifier.fillMaxSize()
                .onSizeChanged { size = it }
                .testTag("holiCanvas")
                .pointerInput(Unit) {
                    // A press passes its position to pichkariPress together with the shared start
                    // state, which the drag below reads as its first segment's start. A tap then
                    // paints with whatever tool is selected.
                    detectTapGestures(onPress = { pichkariPress(pichkariStartPos, it) }, onTap = { paintAt(it) })
                }
                .pointerInput(selectedTool.value) {
                    if (selectedTool.value == HoliTool.PICHKARI) detectDragGestures { change, _ ->
                        val from = pichkariStartPos.value
                        val to = change.position
                        // Each drag step adds a 10 px stream from the previous point and a 14 px
                        // splat at the finger, then moves the start there, so the segments chain
                        // along the path.
                        streams += WaterStreamSegment(from.x, from.y, to.x, to.y, selectedColorHex, 10f)
                        splat(HoliTool.PICHKARI, to, 14f)
                        pichkariStartPos.value = to
                    }
                }
        ) {
            frame // redraws each animation frame
            // Drawn back to front: the surface, then splats, then streams, then balloons on top.
            drawRect(design.surface())
            splats.forEach { drawSplat(it) }
            streams.forEach {
                drawLine(festivalColor(it.colorHex), Offset(it.startX, it.startY), Offset(it.endX, it.endY), it.width, StrokeCap.Round, alpha = 1f - it.age)
            }
            balloons.forEach {
                // The path is linear from start to target by progress. A balloon thrown from (540,
                // 2000) to (540, 400) is at (540, 1200) when progress is 0.5.
                val p = Offset(it.startX + (it.targetX - it.startX) * it.progress, it.startY + (it.targetY - it.startY) * it.progress)
                drawCircle(festivalColor(it.colorHex), 16f, p)
            }
        }
        Column(Modifier.padding(8.dp)) {
            FestivalSwitchRow(FestivalType.COLOR_FESTIVAL, onBackToMenu, onFestivalTypeChange)
            ChipRow(HoliTool.entries, selectedTool.value, { "${it.emoji} ${it.displayName}" }) { selectedTool.value = it }
            Row {
                // The colour chips follow the palette's insertion order, which linkedMapOf keeps.
                HoliPalette.keys.forEach { hex -> FestivalChip("●", hex == selectedColorHex, festivalColor(hex)) { selectedColorHex = hex } }
            }
            ChipRow(CanvasDesign.entries, design, { "${it.emoji} ${it.displayName}" }) { design = it }
        }
    }
}
