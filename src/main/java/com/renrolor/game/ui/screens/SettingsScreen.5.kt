package com.renrolor.game.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both families load Nunito through gfProvider at different weights; until the download finishes,
 * a fallback font is drawn.
 */
private val BodyFont = FontFamily(Font(GoogleFont("Nunito"), gfProvider, FontWeight.SemiBold))
private val LabelFont = FontFamily(Font(GoogleFont("Nunito"), gfProvider, FontWeight.Light))

/**
 * ARGB hex values: alpha 0x14 is 20/255, about an 8% white overlay on whatever lies behind the
 * card.
 */
private val BgCard = Color(0x14FFFFFF)
private val BorderCard = Color(0x1AFFFFFF)
private val AccentGold = Color(0xFFFFD700)
/**
 * Alpha 0xAA is 170/255, about 67%, which dims secondary text against the white titles.
 */
private val TxtSecondary = Color(0xAADDE1EF)

@Composable
private fun AccessibilitySection(
    hapticsEnabled: Boolean,
    reduceMotion: Boolean,
    onHapticsToggle: (Boolean) -> Unit,
    onReduceMotionToggle: (Boolean) -> Unit
) {
    // The border and the card shape both use an 18.dp radius; if they differ, the border corners
    // stop following the card corners.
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
                // weight(1f) gives the labels whatever width is left after the spacer and switch,
                // so long descriptions wrap instead of pushing the switch off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text("Haptic Tactile Feedback", color = Color.White, fontSize = 15.sp, fontFamily = BodyFont)
                    Text("Feel physical vibration ticks on spark launches, bursts, and tab selections", color = TxtSecondary, fontSize = 12.sp, fontFamily = LabelFont)
                }
                Spacer(modifier = Modifier.width(10.dp))
                // The Switch keeps no state of its own: it shows hapticsEnabled and reports the
                // new value through onHapticsToggle, so the caller must update hapticsEnabled or
                // the switch will not move.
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
