package com.renrolor.game.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Constants & theme colors ──────────────────────────────────────────────────
private val BodyFont = FontFamily(
    Font(
        googleFont   = GoogleFont("Nunito"),
        fontProvider = gfProvider,
        weight       = FontWeight.SemiBold
    )
)

private val LabelFont = FontFamily(
    Font(
        googleFont   = GoogleFont("Nunito"),
        fontProvider = gfProvider,
        weight       = FontWeight.Light
    )
)

/**
 * ARGB values: alpha 0x14 (20/255, about 8%) white gives a faint fill, and 0x1A (about 10%) a
 * slightly stronger edge.
 */
private val BgCard        = Color(0x14FFFFFF)
private val BorderCard    = Color(0x1AFFFFFF)
private val AccentGold    = Color(0xFFFFD700)
private val TxtSecondary  = Color(0xAADDE1EF)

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
    // The border uses the same 18 dp RoundedCornerShape as the card so the outline follows the
    // clipped corners. Change both together.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, BorderCard, RoundedCornerShape(18.dp)),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = BgCard
        )
    ) {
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
                // The checked track is AccentGold at alpha 0x88 (about 53%), so the solid gold
                // thumb stands out against it.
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
            // toInt() truncates rather than rounds, so 0.456 shows "45%" and 0.999 shows "99%".
            // The text assumes the Slider's default 0..1 range.
            Text(
                text = "Volume: ${(sfxVolume * 100).toInt()}%",
                modifier = Modifier.alpha(if (soundEnabled) 1f else 0.5f),
                color = if (soundEnabled) Color.White else Color.Gray,
                fontSize = 13.sp,
                fontFamily = BodyFont
            )
            // onSfxDragFinished fires once when a drag or tap ends, while onSfxVolumeChange fires
            // on every step. Work that should happen once per gesture belongs in the former.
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
            // Unlike the SFX slider, this one passes no drag-finished callback, so
            // onMusicVolumeChange is its only notification, on every step.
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
            // With only sound effects on, the visualizer is still laid out but isRunning is false,
            // because it tracks musicEnabled alone. Turning both off removes it and its 16 dp
            // spacer entirely.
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
