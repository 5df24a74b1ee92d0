/*
 * Builds the game's settings screen in Jetpack Compose. It shows a back header, a three-tab
 * selector, a crossfading tab body and a bottom return button over a gradient background. Audio
 * values are copied once from the view model's audio engine into local state, and every toggle or
 * slider change is written back to the engine. Frame rate, scene style, haptics and reduce-motion
 * are collected from view-model flows and changed only through its setters, so the UI follows them
 * once the flows emit. The section composables hold no state: they draw the values they receive
 * and report changes through callbacks. A floating-sparks layer advances once per frame in a
 * coroutine, unless reduce motion is on.
 */
package com.renrolor.game.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.ui.draw.alpha
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import kotlin.random.Random

import com.renrolor.game.R

// Downloadable fonts served through Google Play services
private val gfProvider = GoogleFont.Provider(
    providerAuthority = "com.google.android.gms.fonts",
    providerPackage = "com.google.android.gms",
    certificates = R.array.com_google_android_gms_fonts_certs
)
/**
 * Title font, used for the SETTINGS header and the return button text; fetched through the
 * provider above, so it needs the certificate array resource to resolve.
 */
val DisplayFont = FontFamily(
    androidx.compose.ui.text.googlefonts.Font(
        googleFont = androidx.compose.ui.text.googlefonts.GoogleFont("Boogaloo"),
        fontProvider = gfProvider
    )
)
/**
 * SemiBold weight of the family, used for row titles, tab labels and volume readouts.
 */
val BodyFont = FontFamily(
    androidx.compose.ui.text.googlefonts.Font(
        googleFont = androidx.compose.ui.text.googlefonts.GoogleFont("Nunito"),
        fontProvider = gfProvider,
        weight = FontWeight.SemiBold
    )
)
/**
 * Light weight of the same family, used for the smaller description lines under each setting.
 */
val LabelFont = FontFamily(
    androidx.compose.ui.text.googlefonts.Font(
        googleFont = androidx.compose.ui.text.googlefonts.GoogleFont("Nunito"),
        fontProvider = gfProvider,
        weight = FontWeight.Light
    )
)

// Design tokens
private val BgBase = Color(0xFF020409)
/**
 * Top colour of the screen's vertical gradient; BgBase is the bottom colour and also the return
 * button's text colour.
 */
private val BgMid = Color(0xFF06091A)
/**
 * Card fill and card border are translucent white, so the gradient and the sparks show through the
 * cards, the tab bar and the back button.
 */
private val BgCard = Color(0x14FFFFFF)
private val BorderCard = Color(0x1AFFFFFF)
private val AccentGold = Color(0xFFFFD700)
private val AccentAmber = Color(0xFFEA580C)
private val AccentRed = Color(0xFFE74C3C)
private val AccentBlue = Color(0xFF3B82F6)
/**
 * Secondary text colour for the description line under each setting title.
 */
private val TxtSecondary = Color(0xAADDE1EF)

// ===================================================================================
// --- DATA MODELS ---
// ===================================================================================

private enum class SettingsTab {
    // The declaration order sets the left-to-right order of the tab selector, because the selector
    // iterates values().
    AUDIO, GRAPHICS, ACCESSIBILITY
}

/**
 * Position is stored as fractions of the canvas size, so a spark keeps its relative place when the
 * canvas resizes; speed is a fraction of the height per frame, and size is a radius in dp.
 */
private data class SparkParticle(
    val xRatio: Float,
    val yRatio: Float,
    val speed: Float,
    val size: Float,
    val color: Color
)

/**
 * Main overload, driven by the game view model: it reads and writes the audio engine directly and
 * calls the view model's setters and haptic helpers.
 */
@Composable
fun SettingsScreen(
    viewModel: com.renrolor.game.ui.viewmodel.GameViewModel,
    onNavigateBack: () -> Unit
) {
    /**
     * Seeded once by remember, so a change to the engine made elsewhere while this screen is shown
     * is not picked up; the screen's own callbacks keep this state and the engine in step.
     */
    var sfxVolume by remember { mutableStateOf(viewModel.audioEngine.soundVolume) }
    var musicVolume by remember { mutableStateOf(viewModel.audioEngine.musicVolume) }
    var soundEnabled by remember { mutableStateOf(viewModel.audioEngine.isSoundEnabled) }
    var musicEnabled by remember { mutableStateOf(viewModel.audioEngine.isMusicEnabled) }

    /**
     * collectAsState subscribes to the view-model flows; the screen recomposes with the new values
     * whenever one emits.
     */
    val currentTargetFps by viewModel.targetFps.collectAsState()
    val currentSceneStyle by viewModel.sceneStyle.collectAsState()
    val currentHapticsEnabled by viewModel.hapticsEnabled.collectAsState()
    val currentReduceMotion by viewModel.reduceMotion.collectAsState()
    /**
     * Local tab choice, which always opens on AUDIO for this overload.
     */
    var activeTab by remember { mutableStateOf(SettingsTab.AUDIO) }

    /**
     * The Box stacks its children in order, so the sparks canvas is drawn first and the content
     * column sits on top of it.
     */
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(listOf(BgMid, BgBase))
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // When reduce motion is on, the sparks composable leaves composition, which also cancels
        // its per-frame coroutine; turning the option off starts a fresh set of sparks.
        if (!currentReduceMotion) {
            FloatingSparksBackground()
        }

        // The status-bar and navigation-bar insets keep the header and the bottom button clear of
        // the system bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 12.dp)
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A circular 44 dp back button; the clip comes before background and clickable, so
                // both the fill and the ripple follow the circle.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(BgCard)
                        .border(1.dp, BorderCard, CircleShape)
                        .clickable {
                            // The haptic is gated by the collected setting at click time, and it
                            // plays before navigation so it fires while this screen is still
                            // active.
                            if (currentHapticsEnabled) viewModel.playClickHaptic()
                            onNavigateBack()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }

                Spacer(Modifier.width(16.dp))

                // Gold header text with a soft shadow 4 px below it, in the display font.
                Text(
                    text = "SETTINGS",
                    color = AccentGold,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = DisplayFont,
                    style = TextStyle(
                        shadow = Shadow(color = Color(0x66FFD700), offset = Offset(0f, 4f), blurRadius = 12f)
                    )
                )
            }

            // The gap between the header and the tab selector.
            Spacer(Modifier.height(16.dp))

            // Custom Tab Selector
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BgCard, RoundedCornerShape(14.dp))
                    .border(1.dp, BorderCard, RoundedCornerShape(14.dp))
                    .padding(4.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The when below is used as an expression, so a new enum entry fails to compile
                // until it gets a label.
                SettingsTab.values().forEach { tab ->
                    val isSelected = activeTab == tab
                    val tabLabel = when (tab) {
                        SettingsTab.AUDIO -> "🎵 Audio"
                        SettingsTab.GRAPHICS -> "📺 Graphics"
                        SettingsTab.ACCESSIBILITY -> "♿ Assist"
                    }

                    // One colour animation per tab, called in the same order on every composition
                    // so each keeps its own running state; the label fades between black and white
                    // over 250 ms.
                    val tabTextColor by animateColorAsState(
                        targetValue = if (isSelected) Color.Black else Color.White,
                        animationSpec = tween(250)
                    )

                    // The unselected case uses a fully transparent gradient, so background()
                    // always receives a Brush and both branches have one type.
                    val tabBackground = if (isSelected) {
                        Brush.horizontalGradient(listOf(AccentGold, Color(0xFFFFA500)))
                    } else {
                        Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))
                    }

                    // weight(1f) splits the bar into three equal widths; clickable sits before
                    // padding, so the padded area is part of the touch target.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(tabBackground)
                            .clickable {
                                // Setting activeTab triggers the Crossfade below, which fades from
                                // the old tab's content to the new one.
                                if (currentHapticsEnabled) viewModel.playTickHaptic()
                                activeTab = tab
                            }
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = tabLabel,
                            color = tabTextColor,
                            fontFamily = BodyFont,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // The content box below takes weight(1f), so it fills the height left between the tab
            // bar and the return button and keeps that button pinned at the bottom.
            Spacer(Modifier.height(20.dp))

            // Tab Content View
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // During the 300 ms fade, both the old and the new tab are composed; the lambda
                // switches on its own tab parameter rather than activeTab, so the outgoing content
                // keeps rendering its own section.
                androidx.compose.animation.Crossfade(
                    targetState = activeTab,
                    animationSpec = tween(300),
                    label = "tab_fade"
                ) { tab ->
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 16.dp)
                    ) {
                        // Each tab body gets a fresh scroll state, because rememberScrollState
                        // lives inside the crossfaded content.
                        when (tab) {
                            SettingsTab.AUDIO -> {
                                // The audio callbacks update local state first and then the
                                // engine. Because the volume variables are state-backed,
                                // setVolumes reads the new value: dragging SFX to 0.5 with music
                                // at 0.64 calls setVolumes(0.5, 0.64).
                                AudioConfigSection(
                                    soundEnabled = soundEnabled,
                                    musicEnabled = musicEnabled,
                                    sfxVolume = sfxVolume,
                                    musicVolume = musicVolume,
                                    hapticsEnabled = currentHapticsEnabled,
                                    onSoundToggle = { enabled ->
                                        soundEnabled = enabled
                                        viewModel.audioEngine.isSoundEnabled = enabled
                                    },
                                    onMusicToggle = { enabled ->
                                        musicEnabled = enabled
                                        viewModel.audioEngine.isMusicEnabled = enabled
                                    },
                                    onSfxVolumeChange = { vol ->
                                        sfxVolume = vol
                                        viewModel.audioEngine.setVolumes(
                                            sfxVolume,
                                            musicVolume
                                        )
                                    },
                                    onSfxDragFinished = {
                                        if (soundEnabled) {
                                            // A short preview sound plays once, when a drag on the
                                            // SFX slider ends, and only if sound is enabled at
                                            // that moment.
                                            viewModel.audioEngine.playSound("sfx_crackle_01")
                                        }
                                    },
                                    onMusicVolumeChange = { vol ->
                                        musicVolume = vol
                                        viewModel.audioEngine.setVolumes(
                                            sfxVolume,
                                            musicVolume
                                        )
                                    }
                                )
                            }
                            // Selections here do not change local state; the highlighted FPS or
                            // style moves only after the view model's flow emits the new value.
                            SettingsTab.GRAPHICS -> {
                                GraphicsSection(
                                    currentFps = currentTargetFps,
                                    currentStyle = currentSceneStyle,
                                    hapticsEnabled = currentHapticsEnabled,
                                    onFpsSelected = { fps ->
                                        if (currentHapticsEnabled) viewModel.playTickHaptic()
                                        viewModel.setTargetFps(fps)
                                    },
                                    onStyleSelected = { style ->
                                        if (currentHapticsEnabled) viewModel.playTickHaptic()
                                        viewModel.setSceneStyle(style)
                                    }
                                )
                            }
                            // These toggles go straight to the view model, and no haptic plays on
                            // them. Turning reduce motion on removes the sparks background on the
                            // next recomposition.
                            SettingsTab.ACCESSIBILITY -> {
                                AccessibilitySection(
                                    hapticsEnabled = currentHapticsEnabled,
                                    reduceMotion = currentReduceMotion,
                                    onHapticsToggle = { enabled ->
                                        viewModel.setHapticsEnabled(enabled)
                                    },
                                    onReduceMotionToggle = { enabled ->
                                        viewModel.setReduceMotion(enabled)
                                    }
                                )
                            }
                        }
                    }
                }
            }

            // Bottom Save/Close Button
            Button(
                onClick = {
                    if (currentHapticsEnabled) viewModel.playClickHaptic()
                    onNavigateBack()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .border(1.dp, Color(0x33000000), RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AccentGold),
                content = {
                    Text(
                        text = "SAVE & RETURN",
                        color = BgBase,
                        fontFamily = DisplayFont,
                        fontSize = 18.sp
                    )
                }
            )
        }
    }
}

// Local audio state is owned by the screen; the performance and accessibility values are read-only states.
@Composable
fun SettingsScreen(
    initialSfxVolume: Float = 0.82f,
    initialMusicVolume: Float = 0.64f,
    initialSoundEnabled: Boolean = true,
    initialMusicEnabled: Boolean = true,
    deviceHardwareSelection: DeviceHardwarePerformance.HardwareSelection? = null,
    sceneStyle: String = SceneBackdropComputeModule.DEFAULT_SCENE_STYLE,
    hapticsEnabled: Boolean = true,
    reduceMotion: Boolean = false
) {
    // Initial volumes are clamped into the slider's 0..1 range, so 1.3 starts at 1.0 and -0.2
    // starts at 0.0.
    var sfxVolume by remember { mutableStateOf(initialSfxVolume.coerceIn(0f, 1f)) }
    var musicVolume by remember { mutableStateOf(initialMusicVolume.coerceIn(0f, 1f)) }
    var soundEnabled by remember { mutableStateOf(initialSoundEnabled) }
    var musicEnabled by remember { mutableStateOf(initialMusicEnabled) }
    // With no hardware selection the target falls back to 60; rememberUpdatedState keeps the
    // latest argument on each recomposition instead of freezing the first one.
    val currentTargetFps by rememberUpdatedState(deviceHardwareSelection?.currentTargetFps ?: 60)
    val currentSceneStyle by rememberUpdatedState(sceneStyle)
    // Haptics and reduce motion are plain inputs here, tracked the same way as the style, so the
    // caller owns their changes.
    val currentHapticsEnabled by rememberUpdatedState(hapticsEnabled)
    val currentReduceMotion by rememberUpdatedState(reduceMotion)
    // Starts on GRAPHICS and keeps the chosen tab across recompositions.
    var activeTab by remember { mutableStateOf(SettingsTab.GRAPHICS) }
}

/** Hardware frame-rate selection that the all-defaults overload reads its FPS from. */
object DeviceHardwarePerformance {
    /**
     * Holds only the frame-rate target; the defaults overload reads currentTargetFps from it.
     */
    class HardwareSelection(val currentTargetFps: Int)
}

/** Scene style used when none is given: the Graphics tab's balanced preset. */
object SceneBackdropComputeModule {
    /**
     * This matches the "MEDIUM" key in the Graphics style grid, so the Balanced tile shows as
     * selected when no style is passed.
     */
    const val DEFAULT_SCENE_STYLE = "MEDIUM"
}

// Audio settings card: sound and background music toggles, their volume sliders,
// and a live visualizer shown while either is enabled.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AudioConfigSection(
    soundEnabled: Boolean,
    musicEnabled: Boolean,
    sfxVolume: Float,
    musicVolume: Float,
    hapticsEnabled: Boolean,
    onSoundToggle: (Boolean) -> Unit,
    onMusicToggle: (Boolean) -> Unit,
    onSfxVolumeChange: (Float) -> Unit,
    onSfxDragFinished: () -> Unit,
    onMusicVolumeChange: (Float) -> Unit
) {
    // The border uses the same 18 dp shape as the card, so the outline follows the rounded
    // corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, BorderCard, RoundedCornerShape(18.dp)),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = BgCard
        )
    ) {
        // A 20 dp inner padding that the other two section cards also use.
        Column(modifier = Modifier.padding(20.dp)) {
            SettingsRowHeader("SOUND EFFECTS")
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text("SFX Sparkle", color = Color.White, fontSize = 15.sp, fontFamily = BodyFont)
                    Text("Play sounds for sparks and explosions", color = TxtSecondary, fontSize = 12.sp, fontFamily = LabelFont)
                }
                // The switch holds no state of its own: it shows soundEnabled and hands the new
                // checked value to the caller, which must update soundEnabled for the thumb to
                // move.
                Switch(
                    checked = soundEnabled,
                    onCheckedChange = onSoundToggle,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = AccentGold,
                        checkedTrackColor = Color(0x88FFD700)
                    )
                )
            }
            Spacer(Modifier.height(10.dp))
            // The readout truncates toward zero, so 0.5 reads 50% and 0.999 reads 99%.
            Text(
                text = "Volume: ${(sfxVolume * 100).toInt()}%",
                modifier = Modifier.alpha(if (soundEnabled) 1f else 0.5f),
                color = if (soundEnabled) Color.White else Color.Gray,
                fontSize = 13.sp,
                fontFamily = BodyFont
            )
            // Slider's default range is 0..1, matching the stored volume; enabled = false blocks
            // dragging, and onValueChangeFinished fires once per drag to play the preview.
            Slider(
                value = sfxVolume,
                onValueChange = onSfxVolumeChange,
                enabled = soundEnabled,
                onValueChangeFinished = onSfxDragFinished,
                modifier = Modifier.alpha(if (soundEnabled) 1f else 0.5f),
                colors = SliderDefaults.colors(
                    thumbColor = AccentGold,
                    activeTrackColor = AccentGold,
                    inactiveTrackColor = Color.White.copy(alpha = 0.2f)
                )
            )
            Spacer(Modifier.height(20.dp))
            HorizontalDivider(color = Color(0x11FFFFFF))
            Spacer(Modifier.height(20.dp))
            // The music block mirrors the SFX block above it.
            SettingsRowHeader("BACKGROUND MUSIC")
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text("Atmosphere Melodies", color = Color.White, fontSize = 15.sp, fontFamily = BodyFont)
                    Text("Play ambient music in the background", color = TxtSecondary, fontSize = 12.sp, fontFamily = LabelFont)
                }
                Switch(
                    checked = musicEnabled,
                    onCheckedChange = onMusicToggle,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = AccentGold,
                        checkedTrackColor = Color(0x88FFD700)
                    )
                )
            }
            Spacer(Modifier.height(10.dp))
            Text(
                text = "Volume: ${(musicVolume * 100).toInt()}%",
                modifier = Modifier.alpha(if (musicEnabled) 1f else 0.5f),
                color = if (musicEnabled) Color.White else Color.Gray,
                fontSize = 13.sp,
                fontFamily = BodyFont
            )
            // The music slider has no finish callback, so changing music volume plays no preview.
            Slider(
                value = musicVolume,
                onValueChange = onMusicVolumeChange,
                enabled = musicEnabled,
                modifier = Modifier.alpha(if (musicEnabled) 1f else 0.5f),
                colors = SliderDefaults.colors(
                    thumbColor = AccentGold,
                    activeTrackColor = AccentGold,
                    inactiveTrackColor = Color.White.copy(alpha = 0.2f)
                )
            )
            // The visualizer appears when either toggle is on, but its bars move only while music
            // is on; with only sound enabled they rest at 10% height.
            if (musicEnabled || soundEnabled) {
                Spacer(Modifier.height(16.dp))
                LiveMusicVisualizer(
                    isRunning = musicEnabled,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(30.dp)
                )
            }
        }
    }
}

/**
 * Graphics card: a segmented FPS picker and a 2x2 grid of scene-style presets. Both report picks
 * through callbacks and highlight whatever value is passed in.
 */
@Composable
private fun GraphicsSection(
    currentFps: Int,
    currentStyle: String,
    hapticsEnabled: Boolean,
    onFpsSelected: (Int) -> Unit,
    onStyleSelected: (String) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, BorderCard, RoundedCornerShape(18.dp)),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = BgCard)
    ) {
        // Column layout shared with the other cards: a header, a description, then the control.
        Column(modifier = Modifier.padding(20.dp)) {
            // FPS Limiter
            SettingsRowHeader("PERFORMANCE / FPS LIMIT")
            Spacer(Modifier.height(8.dp))
            Text(
                "Higher refresh rates look smoother but consume more battery power.",
                color = TxtSecondary,
                fontSize = 12.sp,
                fontFamily = LabelFont
            )
            Spacer(Modifier.height(16.dp))

            // Segmented FPS selector (30, 60, 90, 120, MAX)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0x1A000000), RoundedCornerShape(10.dp))
                    .padding(3.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // 0 is shown as MAX. A segment is highlighted only on an exact match, so a current
                // value such as 45 highlights none of them.
                listOf(30, 60, 90, 120, 0).forEach { fps ->
                    val label = if (fps == 0) "MAX" else "$fps"
                    val isSelected = currentFps == fps
                    // Two colour animations per option, called in a fixed loop order so each
                    // segment keeps its own 200 ms transition.
                    val bgColor by animateColorAsState(if (isSelected) AccentGold else Color.Transparent, tween(200))
                    val textColor by animateColorAsState(if (isSelected) Color.Black else Color.White, tween(200))

                    // Equal-width segments; clip before background and clickable keeps the fill
                    // and the ripple inside the 8 dp corners.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(bgColor)
                            .clickable { onFpsSelected(fps) }
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = label,
                            color = textColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = BodyFont
                        )
                    }
                }
            }

            Spacer(Modifier.height(24.dp))
            HorizontalDivider(color = Color(0x11FFFFFF))
            Spacer(Modifier.height(24.dp))

            // Styles Presets
            SettingsRowHeader("ATMOSPHERE VISUAL STYLE")
            Spacer(Modifier.height(8.dp))
            Text(
                "Adjust ambient filters, background stars, and lighting configurations.",
                color = TxtSecondary,
                fontSize = 12.sp,
                fontFamily = LabelFont
            )
            Spacer(Modifier.height(16.dp))

            // The first value of each pair is the key passed to onStyleSelected and compared with
            // currentStyle; the second is only the visible label.
            val styles = listOf(
                "DARK"   to "Dark 🌑",
                "LIGHT"  to "Light ☀️",
                "MEDIUM" to "Balanced 🎨",
                "FESTIVE" to "Festive 🪔"
            )

            // Aligned 2x2 grid style selection
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // chunked(2) turns the four presets into two rows of two. With an odd count, the
                // last row would hold one tile, and weight(1f) would stretch it across the full
                // width.
                for (rowStyles in styles.chunked(2)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Destructures each pair into the key and the label for one tile.
                        for ((styleKey, label) in rowStyles) {
                            val isSelected = currentStyle == styleKey
                            // The outline colour for the selected tile; the else branch covers
                            // MEDIUM and any key not listed.
                            val glowColor = when (styleKey) {
                                "DARK" -> AccentBlue
                                "LIGHT" -> AccentGold
                                "FESTIVE" -> Color(0xFFFF5500)
                                else -> Color(0xFF0F766E)
                            }
                            // The selected tile gets a thicker border in its own colour and a
                            // lighter fill, and unselected tiles keep the shared card border.
                            val borderThickness = if (isSelected) 2.dp else 1.dp
                            val borderColor = if (isSelected) glowColor else BorderCard

                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(if (isSelected) Color(0x22FFFFFF) else BgCard)
                                    .border(borderThickness, borderColor, RoundedCornerShape(12.dp))
                                    .clickable { onStyleSelected(styleKey) }
                                    .padding(horizontal = 12.dp, vertical = 14.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = label,
                                    color = if (isSelected) AccentGold else Color.White,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = BodyFont
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Accessibility card with two switches and a notice; the values are passed in and changes go out
 * through the callbacks.
 */
@Composable
private fun AccessibilitySection(
    hapticsEnabled: Boolean,
    reduceMotion: Boolean,
    onHapticsToggle: (Boolean) -> Unit,
    onReduceMotionToggle: (Boolean) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, BorderCard, RoundedCornerShape(18.dp)),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = BgCard)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            SettingsRowHeader("ACCESSIBILITY FEATURES")
            Spacer(modifier = Modifier.height(16.dp))

            // Haptics Toggle
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the long description wrap and leaves the switch its full width,
                // with the spacer keeping them apart.
                Column(modifier = Modifier.weight(1f)) {
                    Text("Haptic Tactile Feedback", color = Color.White, fontSize = 15.sp, fontFamily = BodyFont)
                    Text("Feel physical vibration ticks on spark launches, bursts, and tab selections", color = TxtSecondary, fontSize = 12.sp, fontFamily = LabelFont)
                }
                Spacer(modifier = Modifier.width(10.dp))
                // Shows the collected haptics setting; the switch moves only after the view
                // model's flow emits the new value.
                Switch(
                    checked = hapticsEnabled,
                    onCheckedChange = onHapticsToggle,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = AccentGold,
                        checkedTrackColor = Color(0x88FFD700)
                    )
                )
            }

            Spacer(modifier = Modifier.height(20.dp))
            HorizontalDivider(color = Color(0x11FFFFFF))
            Spacer(modifier = Modifier.height(20.dp))

            // Reduce Motion Toggle
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Reduce Screen Motion", color = Color.White, fontSize = 15.sp, fontFamily = BodyFont)
                    Text("Disable floating background sparks and tone down menu animations", color = TxtSecondary, fontSize = 12.sp, fontFamily = LabelFont)
                }
                Spacer(modifier = Modifier.width(10.dp))
                // When reduce motion is on, the main screen hides the floating sparks; this switch
                // only reports the change.
                Switch(
                    checked = reduceMotion,
                    onCheckedChange = onReduceMotionToggle,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = AccentGold,
                        checkedTrackColor = Color(0x88FFD700)
                    )
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Accessibility notice footer
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0x0CFFD700), RoundedCornerShape(10.dp))
                    .border(1.dp, Color(0x1AFFD700), RoundedCornerShape(10.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // A static notice in gold, with a 16 sp line height for the wrapped lines.
                Text(
                    "\u267f Accessible design focuses on making Renrolor playable for everyone. Adjusting these settings improves game comfort and extends mobile battery lifespan.",
                    color = AccentGold,
                    fontSize = 12.sp,
                    fontFamily = LabelFont,
                    lineHeight = 16.sp
                )
            }
        }
    }
}

/**
 * A section heading: a small rounded 4x14 dp gold bar, then the title in spaced bold gold text.
 */
@Composable
private fun SettingsRowHeader(title: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(width = 4.dp, height = 14.dp)
                .background(AccentGold, RoundedCornerShape(2.dp))
        )
        Spacer(Modifier.width(8.dp))
        Text(title, color = AccentGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = BodyFont, letterSpacing = 1.sp)
    }
}

// ── Live music visualizer ─────────────────────────────────────────────
@Composable
private fun LiveMusicVisualizer(isRunning: Boolean, modifier: Modifier = Modifier) {
    // One infinite transition drives all ten bars, so they share a single clock while running at
    // different durations.
    val infiniteTransition = rememberInfiniteTransition(label = "eq")
    
    // Independent bouncing animations for each bar to simulate real audio
    val barScales = List(10) { index ->
        val durationRange = listOf(400, 350, 500, 420, 480, 310, 390, 430, 360, 450)
        // All three lists are indexed by bar number, so each needs at least ten entries. Bar 0
        // swings from 10% to 90% height over 400 ms and back; the differing durations keep the
        // bars out of phase.
        val minRange = listOf(0.1f, 0.2f, 0.1f, 0.3f, 0.15f, 0.2f, 0.1f, 0.25f, 0.15f, 0.3f)
        val maxRange = listOf(0.9f, 0.8f, 0.7f, 0.95f, 0.6f, 0.85f, 0.9f, 0.75f, 0.8f, 0.9f)
        
        // Reverse mode makes each bar rise and fall instead of jumping back to its minimum. The
        // ten calls run in the same order on every composition, so each animation keeps its state.
        infiniteTransition.animateFloat(
            initialValue = minRange[index],
            targetValue = maxRange[index],
            animationSpec = infiniteRepeatable(
                animation = tween(durationRange[index], easing = EaseInOutSine),
                repeatMode = RepeatMode.Reverse
            ),
            label = "eq${index + 1}"
        )
    }
    
    // Bars are 4 dp apart, centred horizontally and aligned to the bottom, so they grow upward
    // from a shared baseline.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom
    ) {
        // When not running, every bar is fixed at 10% height; the transition still runs, but its
        // values are ignored.
        barScales.forEachIndexed { index, scaleState ->
            val scale = if (isRunning) scaleState.value else 0.1f
            // Colours cycle by index, so bars 0, 3, 6 and 9 are gold, bars 1, 4 and 7 amber, and
            // bars 2, 5 and 8 red.
            val color = when (index % 3) {
                0 -> AccentGold
                1 -> AccentAmber
                else -> AccentRed
            }
            // fillMaxHeight(scale) makes each bar that fraction of the row's height, which is 3 dp
            // to 27 dp in the 30 dp strip used above.
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight(scale)
                    .background(color, RoundedCornerShape(2.dp))
            )
        }
    }
}

// Animated floating sparks background for Settings
@Composable
private fun FloatingSparksBackground() {
    // The 25 sparks are generated once inside remember, so their starting layout survives
    // recomposition but is new each time this composable enters composition.
    var particles by remember {
        mutableStateOf(
            List(25) {
                SparkParticle(
                    xRatio = Random.nextFloat(),
                    yRatio = Random.nextFloat(),
                    speed = Random.nextFloat() * 0.006f + 0.003f, // % of screen height per frame
                    size = Random.nextFloat() * 5f + 2f, // 2dp to 7dp
                    color = when (Random.nextInt(3)) {
                        // Gold and amber sparks get an alpha from 0.3 to 0.8; white sparks, in the
                        // else branch, get 0.2 to 0.6, so they stay fainter.
                        0 -> AccentGold.copy(alpha = Random.nextFloat() * 0.5f + 0.3f)
                        1 -> AccentAmber.copy(alpha = Random.nextFloat() * 0.5f + 0.3f)
                        else -> Color.White.copy(alpha = Random.nextFloat() * 0.4f + 0.2f)
                    }
                )
            }
        )
    }

    // Keyed on Unit, the loop starts once and runs until this composable leaves composition, which
    // cancels the coroutine.
    LaunchedEffect(Unit) {
        while (true) {
            // withFrameNanos suspends until the next frame, so there is one step per frame and
            // speed depends on frame rate. A spark at 0.003 per frame needs about 367 frames to
            // cross the 1.1-height path, which is roughly 6 s at 60 fps or 3 s at 120 fps.
            withFrameNanos { }
            // The whole list is replaced on each step, so the state write makes the Canvas redraw.
            particles = particles.map { p ->
                val newY = p.yRatio - p.speed
                // Sparks that leave the top re-enter just below the bottom at a new x
                if (newY < -0.05f) {
                    // A spark above -0.05 gets a new random x and restarts at 1.05, just off the
                    // bottom edge; its speed, size and colour are kept.
                    p.copy(xRatio = Random.nextFloat(), yRatio = 1.05f)
                } else {
                    p.copy(yRatio = newY)
                }
            }
        }
    }

    // The canvas fills the screen box behind the content column.
    Canvas(modifier = Modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        // Ratios are scaled by the current canvas size, and each spark's dp size is converted to
        // pixels as its radius, so a 7 dp value draws a 14 dp wide dot.
        particles.forEach { p ->
            drawCircle(
                color = p.color,
                radius = p.size.dp.toPx(),
                center = Offset(p.xRatio * w, p.yRatio * h)
            )
        }
    }
}
