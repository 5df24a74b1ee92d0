package com.renrolor.game.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrolor.game.core.utils.FestivalType
import com.renrolor.game.domain.engine.IAudioEngine
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Smoke colours by smokeColorIndex: the saffron, white and green of FestivalType.SKY_AIRSHOW. */
private val SmokeColors = listOf(Color(0xFFFF9933), Color.White, Color(0xFF128807))
private val Saffron = Color(0xFFFF9933)

/** The flypasts offered in PRESETS mode; each gets the smoke colour of its position. */
private val PresetFlypasts = listOf(
    CustomFlypast(AircraftType.FIGHTER, AirshowFormation.VIC, ManeuverType.LOOP),
    CustomFlypast(AircraftType.BOMBER, AirshowFormation.SOLO, null),
    CustomFlypast(AircraftType.TRANSPORT, AirshowFormation.ARROW, null),
    CustomFlypast(AircraftType.HELICOPTER, AirshowFormation.DIAMOND, ManeuverType.BARREL_ROLL),
    CustomFlypast(AircraftType.DRONE, AirshowFormation.ECHELON, ManeuverType.SPLIT_BREAK),
    CustomFlypast(AircraftType.UFO, AirshowFormation.DELTA, ManeuverType.HEART)
)

/** Wingmen offsets from the leader, in sky fractions; the squadron flies towards +x. */
private fun wingOffsets(formation: AirshowFormation): List<Offset> {
    val d = 0.05f
    return when (formation) {
        AirshowFormation.SOLO -> emptyList()
        AirshowFormation.VIC -> listOf(Offset(-d, -d), Offset(-d, d))
        AirshowFormation.ECHELON -> listOf(Offset(-d, d), Offset(-2 * d, 2 * d), Offset(-3 * d, 3 * d))
        AirshowFormation.DIAMOND -> listOf(Offset(-d, -d), Offset(-d, d), Offset(-2 * d, 0f))
        AirshowFormation.ARROW -> listOf(Offset(-d, -d), Offset(-d, d), Offset(-2 * d, 0f), Offset(-3 * d, 0f))
        AirshowFormation.DELTA -> listOf(Offset(-d, -d), Offset(-d, d), Offset(-2 * d, -2 * d), Offset(-2 * d, 0f), Offset(-2 * d, 2 * d))
    }
}

private fun ManeuverType.label() = name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }

/**
 * Everything in the sky, in fractions of the canvas (x from the left, y from the top), moved once
 * per frame by [step]; [now] is the frame time and redraws the canvas.
 */
private class AirshowSky(private val audio: IAudioEngine) {
    val squadrons = mutableStateListOf<AirshowSquadron>()
    val flares = mutableStateListOf<FlarePoint>()
    val commentary = mutableStateListOf<AirshowEvent.Commentary>()
    val smoke = ArrayList<SmokePoint>()
    var backdrop by mutableStateOf(AirshowBackdrop.SUNSET_AIRSHOW)
    var now by mutableLongStateOf(0L)
    // Bigger clouds are nearer, so they drift faster
    val clouds = List(6) { val s = 0.08f + Random.nextFloat() * 0.1f; ParallaxCloud(Random.nextFloat(), 0.05f + Random.nextFloat() * 0.5f, s, s * 0.15f) }
    val stars = List(80) { StarData(Random.nextFloat(), Random.nextFloat() * 0.7f, 1f + Random.nextFloat() * 2f, 1f + Random.nextFloat() * 3f, Random.nextFloat() * 6.28f) }

    fun aircraft() = squadrons.flatMap { listOf(it.leader) + it.wingmen }

    fun perform(e: AirshowEvent) {
        when (e) {
            is AirshowEvent.Launch -> {
                val plane = { o: Offset -> AirshowAircraft(type = e.type, x = e.targetX + o.x, y = e.targetY + o.y, vx = 0.1f, vy = 0f, smokeColorIndex = e.smokeColorIndex, initialY = e.targetY + o.y, formationOffset = o) }
                squadrons += AirshowSquadron(leader = plane(Offset.Zero), wingmen = wingOffsets(e.formation).map(plane))
                audio.playSound("sfx_engine_${e.type.name}")
            }
            is AirshowEvent.Backdrop -> backdrop = e.backdrop
            is AirshowEvent.Stunt -> squadrons.forEach { startStunt(it, e.maneuver) }
            is AirshowEvent.Flares -> aircraft().forEach { a ->
                flares += FlarePoint(x = a.x, y = a.y, vx = -0.08f, vy = -0.05f, timestamp = now, colorHex = "#FFC107")
                flares += FlarePoint(x = a.x, y = a.y, vx = 0.08f, vy = -0.05f, timestamp = now, colorHex = "#FF5722")
            }
            is AirshowEvent.Commentary -> { commentary += e; if (commentary.size > 2) commentary.removeAt(0) }
        }
    }

    /** LOOP and BARREL_ROLL keep the formation (wingmen follow the leader); the others break it. */
    private fun startStunt(s: AirshowSquadron, m: ManeuverType) {
        val keep = m == ManeuverType.LOOP || m == ManeuverType.BARREL_ROLL
        (listOf(s.leader) + s.wingmen).forEach { a ->
            a.vaporProgress = 1f
            if (a !== s.leader && keep) return@forEach
            a.isManeuvering = true; a.maneuverType = m; a.maneuverProgress = 0f; a.inFormation = keep
            a.initialY = a.y; a.loopRadius = 0.12f
            a.loopCenter = Offset(a.x, a.y - a.loopRadius); a.stuntCenter = Offset(a.x, a.y)
        }
    }

    /** Moves one aircraft; a maneuver takes 3 s and its path starts and ends on the flight line. */
    private fun fly(a: AirshowAircraft, dt: Float) {
        val px = a.x; val py = a.y
        val move = Offset(a.vx * dt, a.vy * dt)
        a.loopCenter += move; a.stuntCenter += move
        if (!a.isManeuvering) { a.x += move.x; a.y += move.y } else {
            a.maneuverProgress = min(1f, a.maneuverProgress + dt / 3f)
            val t = a.maneuverProgress * 2 * PI.toFloat()
            val side = sign(a.formationOffset.y)
            val p = when (a.maneuverType) {
                ManeuverType.LOOP -> a.loopCenter + Offset(a.loopRadius * sin(t), a.loopRadius * cos(t))
                ManeuverType.BARREL_ROLL -> { a.roll = 360f * a.maneuverProgress; a.stuntCenter + Offset(0f, 0.03f * sin(t)) }
                ManeuverType.SPLIT_BREAK -> a.stuntCenter + Offset(0f, (if (side == 0f) -0.15f else side * 0.15f) * sin(t / 2))
                ManeuverType.HEART -> a.stuntCenter + Offset(
                    (if (side == 0f) 1f else side) * 0.006f * 16 * sin(t) * sin(t) * sin(t),
                    0.006f * (5 - 13 * cos(t) + 5 * cos(2 * t) + 2 * cos(3 * t) + cos(4 * t)))
                ManeuverType.CROSSOVER -> a.stuntCenter + Offset(0f, -2 * a.formationOffset.y * sin(t / 2))
                ManeuverType.NONE -> a.stuntCenter
            }
            a.x = p.x; a.y = p.y
            if (a.maneuverProgress >= 1f) {
                a.isManeuvering = false; a.maneuverType = ManeuverType.NONE; a.inFormation = true; a.roll = 0f; a.y = a.initialY
            }
        }
        if (a.x != px || a.y != py) a.heading = Math.toDegrees(atan2((a.x - px).toDouble(), (py - a.y).toDouble())).toFloat()
    }

    fun step(t: Long) {
        val dt = if (now == 0L) 0f else min(0.1f, (t - now) / 1000f)
        now = t
        clouds.forEach { it.x = if (it.x > 1.2f) -0.2f else it.x + it.speed * dt }
        squadrons.forEach { s ->
            fly(s.leader, dt)
            s.wingmen.forEach { w ->
                if (!w.inFormation) fly(w, dt) else {
                    w.x = s.leader.x + w.formationOffset.x; w.y = s.leader.y + w.formationOffset.y
                    w.heading = s.leader.heading; w.roll = s.leader.roll
                }
            }
        }
        aircraft().forEach { a ->
            smoke += SmokePoint(a.x, a.y, SmokeColors[a.smokeColorIndex % SmokeColors.size], now, 0.008f)
            a.vaporProgress = max(0f, a.vaporProgress - dt * 0.5f)
        }
        smoke.removeAll { now - it.timestamp > 2500 }
        smoke.forEach { it.dx -= 0.005f * dt; it.dy -= 0.01f * dt }
        flares.forEach { it.x += it.vx * dt; it.y += it.vy * dt; it.vy += 0.15f * dt }
        if (flares.any { now - it.timestamp > 2000 }) flares.removeAll { now - it.timestamp > 2000 }
        if (aircraft().any { it.x > 1.1f }) squadrons.removeAll { s -> (listOf(s.leader) + s.wingmen).all { it.x > 1.1f } }
    }
}

@Composable
private fun Pick(label: String, selected: Boolean = false, color: Color = Color.White, enabled: Boolean = true, onClick: () -> Unit) =
    TextButton(onClick, Modifier.height(34.dp), enabled = enabled, contentPadding = PaddingValues(horizontal = 6.dp)) {
        Text(label, color = if (selected) Saffron else color, fontSize = 13.sp)
    }

@Composable
private fun Bar(content: @Composable RowScope.() -> Unit) =
    Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically, content = content)

/**
 * Sky Airshow festival: squadrons fly over a Compose-drawn sky (the GL surface is not used).
 * PRESETS launches ready flypasts; MANUAL launches the chosen aircraft, formation and smoke at the
 * tapped point and triggers stunts, flares and backdrops; SEQUENCER does the same, recording each
 * action while IDLE, and Play replays the recording in time order.
 */
@Composable
fun SkyAirshowScreen(
    viewModel: GameViewModel,
    renderer: RenrolorRenderer,
    onBackToMenu: () -> Unit,
    onFestivalTypeChange: (FestivalType) -> Unit
) {
    val sky = remember { AirshowSky(viewModel.audioEngine) }
    val scope = rememberCoroutineScope()
    var mode by remember { mutableStateOf(AirshowMode.MANUAL) }
    var type by remember { mutableStateOf(AircraftType.FIGHTER) }
    var formation by remember { mutableStateOf(AirshowFormation.VIC) }
    var smokeIndex by remember { mutableIntStateOf(0) }
    var target by remember { mutableStateOf(Offset(0.15f, 0.3f)) }
    var sequencer by remember { mutableStateOf(SequencerState.IDLE) }
    val recorded = remember { mutableStateListOf<AirshowEvent>() }

    LaunchedEffect(Unit) { while (true) withFrameMillis { sky.step(it) } }

    fun act(vararg events: AirshowEvent) = events.forEach {
        sky.perform(it)
        if (mode == AirshowMode.SEQUENCER && sequencer == SequencerState.IDLE) recorded += it
    }
    fun stunt(m: ManeuverType) = System.currentTimeMillis().let { t ->
        act(AirshowEvent.Stunt(t, m), AirshowEvent.Commentary(t, "${m.label()}!", "वाह! ${m.label()}!"))
    }
    fun flypast(f: CustomFlypast, smoke: Int) {
        val t = System.currentTimeMillis()
        act(
            AirshowEvent.Launch(t, f.type, f.formation, smoke, target.x, target.y),
            AirshowEvent.Commentary(t, "${f.type.category} ${f.type.displayName} in ${f.formation.displayName} formation", "${f.type.displayName} — ${f.formation.displayName} फ़ॉर्मेशन में")
        )
        f.stunt?.let { stunt(it) }
    }

    Box(Modifier.fillMaxSize()) {
        Canvas(Modifier.fillMaxSize().testTag("airshowSky").pointerInput(Unit) {
            detectTapGestures { target = Offset(it.x / size.width, it.y / size.height) }
        }) {
            val now = sky.now
            val w = size.width; val h = size.height
            drawRect(Brush.verticalGradient(listOf(sky.backdrop.skyColorStart, sky.backdrop.skyColorEnd)))
            if (sky.backdrop == AirshowBackdrop.STARRY_NIGHT || sky.backdrop == AirshowBackdrop.DEEP_SPACE) sky.stars.forEach {
                drawCircle(Color.White, it.baseRadius * (0.7f + 0.3f * sin(now / 1000f * it.twinkleSpeed + it.twinkleOffset)), Offset(it.x * w, it.y * h))
            }
            val cloudColor = if (sky.backdrop == AirshowBackdrop.STORMY_SKY) Color(0xB34B5563) else Color(0x33FFFFFF)
            sky.clouds.forEach { drawOval(cloudColor, Offset((it.x - it.size / 2) * w, it.y * h), Size(it.size * w, it.size * w * 0.4f)) }
            sky.smoke.forEach {
                val age = (now - it.timestamp) / 2500f
                drawCircle(it.color.copy(alpha = 0.6f * (1 - age).coerceIn(0f, 1f)), it.size * h * (1 + 2 * age), Offset((it.x + it.dx) * w, (it.y + it.dy) * h))
            }
            sky.flares.forEach {
                val alpha = (1 - (now - it.timestamp) / 2000f).coerceIn(0f, 1f)
                drawCircle(Color(android.graphics.Color.parseColor(it.colorHex)).copy(alpha = alpha), 4.dp.toPx(), Offset(it.x * w, it.y * h))
            }
            sky.aircraft().forEach { a ->
                val c = Offset(a.x * w, a.y * h); val s = 0.025f * h * a.z
                rotate(a.heading - 90f, c) {
                    scale(1f, cos(Math.toRadians(a.roll.toDouble())).toFloat(), c) {
                        drawPath(Path().apply { moveTo(c.x + s, c.y); lineTo(c.x - s, c.y - s * 0.7f); lineTo(c.x - s, c.y + s * 0.7f); close() }, Color.White)
                    }
                    if (a.vaporProgress > 0f) listOf(-0.7f, 0.7f).forEach { k ->
                        drawLine(Color.White.copy(alpha = a.vaporProgress), Offset(c.x - s, c.y + s * k), Offset(c.x - 4 * s, c.y + s * k), 1.dp.toPx())
                    }
                }
            }
        }

        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(8.dp)) {
            Bar {
                Pick("← Back", onClick = onBackToMenu)
                FestivalType.entries.filter { it != FestivalType.SKY_AIRSHOW }.forEach { Pick("${it.emoji} ${it.title}") { onFestivalTypeChange(it) } }
            }
            Text("${sky.backdrop.emoji} ${sky.backdrop.displayName} · ${sky.aircraft().size} aircraft · ${sky.flares.size} flares", color = Color.White)
            sky.commentary.forEach {
                Text(it.english, color = Color.White)
                Text(it.hindi, color = Saffron, fontSize = 12.sp)
            }
            Spacer(Modifier.weight(1f))
            Bar { AirshowMode.entries.forEach { Pick(it.name, mode == it) { mode = it } } }
            if (mode == AirshowMode.PRESETS) Bar {
                PresetFlypasts.forEachIndexed { i, f -> Pick("${f.type.emoji} ${f.type.displayName} · ${f.formation.displayName}") { flypast(f, i % SmokeColors.size) } }
            } else {
                Bar { AircraftType.entries.forEach { Pick("${it.emoji} ${it.displayName}", type == it) { type = it } } }
                Bar { AirshowFormation.entries.forEach { Pick("${it.emoji} ${it.displayName}", formation == it) { formation = it } } }
                Bar {
                    SmokeColors.forEachIndexed { i, c -> Pick(if (smokeIndex == i) "◉" else "●", color = c) { smokeIndex = i } }
                    Pick("🚀 Launch") { flypast(CustomFlypast(type, formation, null), smokeIndex) }
                    Pick("🎇 Flares") { act(AirshowEvent.Flares(System.currentTimeMillis())) }
                }
                Bar { (ManeuverType.entries - ManeuverType.NONE).forEach { Pick(it.label()) { stunt(it) } } }
                Bar { AirshowBackdrop.entries.forEach { Pick("${it.emoji} ${it.displayName}", sky.backdrop == it) { act(AirshowEvent.Backdrop(System.currentTimeMillis(), it)) } } }
                if (mode == AirshowMode.SEQUENCER) Bar {
                    Text("⏺ ${recorded.size} events", color = Color.White)
                    Pick("▶ Play", enabled = sequencer == SequencerState.IDLE && recorded.isNotEmpty()) {
                        scope.launch {
                            sequencer = SequencerState.PLAYING
                            val events = recorded.sortedBy { it.timestampMillis }
                            events.forEachIndexed { i, e ->
                                if (i > 0) delay(e.timestampMillis - events[i - 1].timestampMillis)
                                sky.perform(e)
                            }
                            sequencer = SequencerState.IDLE
                        }
                    }
                    Pick("Clear", enabled = sequencer == SequencerState.IDLE) { recorded.clear() }
                }
            }
        }
    }
}
