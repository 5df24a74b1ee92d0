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

import com.renrolor.game.R

// Downloadable fonts served through Google Play services
private val gfProvider = GoogleFont.Provider(
    providerAuthority = "com.google.android.gms.fonts",
    providerPackage = "com.google.android.gms",
    certificates = R.array.com_google_android_gms_fonts_certs
)
/**
 * Fonts are fetched through the provider above. Until a fetch completes, or if it fails, text is
 * drawn in the platform default face.
 */
private val DisplayFont = FontFamily(
    androidx.compose.ui.text.googlefonts.Font(
        googleFont = androidx.compose.ui.text.googlefonts.GoogleFont("Boogaloo"),
        fontProvider = gfProvider
    )
)
private val BodyFont = FontFamily(
    androidx.compose.ui.text.googlefonts.Font(
        googleFont = androidx.compose.ui.text.googlefonts.GoogleFont("Nunito"),
        fontProvider = gfProvider,
        weight = FontWeight.SemiBold
    )
)
private val LabelFont = FontFamily(
    androidx.compose.ui.text.googlefonts.Font(
        googleFont = androidx.compose.ui.text.googlefonts.GoogleFont("Nunito"),
        fontProvider = gfProvider,
        weight = FontWeight.Light
    )
)

// Design tokens
private val BgBase = Color(0xFF020409)
private val BgMid = Color(0xFF06091A)
/**
 * The top byte is alpha. 0x14 is 20 of 255, about 8 % white, and sits over the dark gradient.
 */
private val BgCard = Color(0x14FFFFFF)
/**
 * 0x1A is 26 of 255, about 10 % white, so borders stand just above the card fill.
 */
private val BorderCard = Color(0x1AFFFFFF)
private val AccentGold = Color(0xFFFFD700)
private val AccentAmber = Color(0xFFEA580C)
private val AccentRed = Color(0xFFE74C3C)
private val AccentBlue = Color(0xFF3B82F6)
/**
 * 0xAA is 170 of 255, about 67 % opacity.
 */
private val TxtSecondary = Color(0xAADDE1EF)

@Composable
fun SettingsScreen(
    viewModel: com.renrolor.game.ui.viewmodel.GameViewModel,
    onNavigateBack: () -> Unit
) {
    // These four values are read from the audio engine only on first composition and are not
    // observed afterwards. The callbacks below update both this copy and the engine, so the two
    // stay in step only through this screen.
    var sfxVolume by remember { mutableStateOf(viewModel.audioEngine.soundVolume) }
    var musicVolume by remember { mutableStateOf(viewModel.audioEngine.musicVolume) }
    var soundEnabled by remember { mutableStateOf(viewModel.audioEngine.isSoundEnabled) }
    var musicEnabled by remember { mutableStateOf(viewModel.audioEngine.isMusicEnabled) }

    // Graphics and accessibility settings are read as flows from the view model. The sections
    // below show whatever those flows emit, so a change made elsewhere appears here too.
    val currentTargetFps by viewModel.targetFps.collectAsState()
    val currentSceneStyle by viewModel.sceneStyle.collectAsState()
    val currentHapticsEnabled by viewModel.hapticsEnabled.collectAsState()
    val currentReduceMotion by viewModel.reduceMotion.collectAsState()
    var activeTab by remember { mutableStateOf(SettingsTab.AUDIO) }

    // The gradient runs from BgMid at the top to BgBase at the bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(listOf(BgMid, BgBase))
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // With reduce motion on, the animated sparks are left out entirely instead of being slowed
        // down.
        if (!currentReduceMotion) {
            FloatingSparksBackground()
        }

        // The system bar insets are applied first, so the 20 dp and 12 dp margins are added on top
        // of them.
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
                // The clip comes before background and clickable, so both the fill and the touch
                // ripple stay inside the circle.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(BgCard)
                        .border(1.dp, BorderCard, CircleShape)
                        .clickable {
                            // The haptic fires before navigation, while this screen's view model
                            // is still in use.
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
                // Tabs appear in enum declaration order. Because the when below is exhaustive, a
                // new SettingsTab entry will not compile without a label.
                SettingsTab.values().forEach { tab ->
                    val isSelected = activeTab == tab
                    val tabLabel = when (tab) {
                        SettingsTab.AUDIO -> "🎵 Audio"
                        SettingsTab.GRAPHICS -> "📺 Graphics"
                        SettingsTab.ACCESSIBILITY -> "♿ Assist"
                    }

                    // This runs once per tab, in the same order on every pass, so each tab keeps
                    // its own animation state. The colour takes 250 ms to change.
                    val tabTextColor by animateColorAsState(
                        targetValue = if (isSelected) Color.Black else Color.White,
                        animationSpec = tween(250)
                    )

                    val tabBackground = if (isSelected) {
                        Brush.horizontalGradient(listOf(AccentGold, Color(0xFFFFA500)))
                    } else {
                        // A transparent gradient keeps both branches a Brush, so one background
                        // call covers selected and unselected tabs.
                        Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))
                    }

                    // Equal weights give every tab the same width, whatever its label length.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(tabBackground)
                            .clickable {
                                // Switching tabs gives a tick, while the back and save actions
                                // give a click.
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

            Spacer(Modifier.height(20.dp))

            // Tab Content View
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The scroll state is remembered inside the faded content, so each tab shown gets
                // its own scroll position rather than sharing one.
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
                        // The switch uses the lambda's tab, not activeTab, so the outgoing content
                        // keeps drawing its own section while it fades out.
                        when (tab) {
                            SettingsTab.AUDIO -> {
                                // Each volume callback assigns the local state before calling
                                // setVolumes, so the engine gets the new value paired with the
                                // other slider's current value. Reversing the two steps would send
                                // the previous volume.
                                AudioConfigSection(
                                    soundEnabled = soundEnabled,
                                    musicEnabled = musicEnabled,
                                    sfxVolume = sfxVolume,
                                    musicVolume = musicVolume,
                                    hapticsEnabled = currentHapticsEnabled,
                                    onSoundEnabledChange = { enabled ->
                                        soundEnabled = enabled
                                        viewModel.audioEngine.isSoundEnabled = enabled
                                    },
                                    onMusicEnabledChange = { enabled ->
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
                                    onSfxVolumeChangeFinished = {
                                        if (soundEnabled) {
                                            // The preview plays once, when the drag ends rather
                                            // than on every change, and never while sound is
                                            // switched off.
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
                            // No local copy is kept here. The chosen value reaches the screen only
                            // after the view model updates its flow.
                            SettingsTab.GRAPHICS -> {
                                GraphicsSection(
                                    targetFps = currentTargetFps,
                                    sceneStyle = currentSceneStyle,
                                    hapticsEnabled = currentHapticsEnabled,
                                    onFpsChange = { fps ->
                                        if (currentHapticsEnabled) viewModel.playTickHaptic()
                                        viewModel.setTargetFps(fps)
                                    },
                                    onSceneStyleChange = { style ->
                                        if (currentHapticsEnabled) viewModel.playTickHaptic()
                                        viewModel.setSceneStyle(style)
                                    }
                                )
                            }
                            SettingsTab.ACCESSIBILITY -> {
                                // Toggling haptics plays no tick. A tick played with the old value
                                // would fire just as haptics were being turned off.
                                AccessibilitySection(
                                    hapticsEnabled = currentHapticsEnabled,
                                    reduceMotion = currentReduceMotion,
                                    onHapticsEnabledChange = { enabled ->
                                        viewModel.setHapticsEnabled(enabled)
                                    },
                                    onReduceMotionChange = { enabled ->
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
