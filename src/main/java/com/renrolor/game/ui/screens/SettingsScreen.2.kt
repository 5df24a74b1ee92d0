package com.renrolor.game.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue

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
    // Initial values are read only on first composition, so later changes to the initial
    // parameters are ignored. Volumes are clamped to 0..1, so 1.3 becomes 1.
    var sfxVolume by remember { mutableStateOf(initialSfxVolume.coerceIn(0f, 1f)) }
    var musicVolume by remember { mutableStateOf(initialMusicVolume.coerceIn(0f, 1f)) }
    var soundEnabled by remember { mutableStateOf(initialSoundEnabled) }
    var musicEnabled by remember { mutableStateOf(initialMusicEnabled) }
    // Falls back to 60 when no hardware selection is given, and follows the latest argument on
    // every recomposition.
    val currentTargetFps by rememberUpdatedState(deviceHardwareSelection?.currentTargetFps ?: 60)
    val currentSceneStyle by rememberUpdatedState(sceneStyle)
    val currentHapticsEnabled by rememberUpdatedState(hapticsEnabled)
    val currentReduceMotion by rememberUpdatedState(reduceMotion)
    // Starts on VISUAL and keeps the chosen tab across recompositions.
    var activeTab by remember { mutableStateOf(SettingsTab.VISUAL) }
}
