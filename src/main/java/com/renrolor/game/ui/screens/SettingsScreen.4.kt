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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val BodyFont  = FontFamily(Font(GoogleFont("Nunito"), gfProvider, weight = FontWeight.SemiBold))
private val LabelFont = FontFamily(Font(GoogleFont("Nunito"), gfProvider, weight = FontWeight.Light))
/**
 * The alpha is in the high byte: 0x14 is 20/255, about an 8% white overlay.
 */
private val BgCard       = Color(0x14FFFFFF)
private val BorderCard   = Color(0x1AFFFFFF)
private val AccentGold    = Color(0xFFFFD700)
private val AccentBlue    = Color(0xFF3B82F6)
private val TxtSecondary  = Color(0xAADDE1EF)

@Composable
private fun GraphicsSection(
    currentFps: Int,
    currentStyle: String,
    hapticsEnabled: Boolean,
    onFpsSelected: (Int) -> Unit,
    onStyleSelected: (String) -> Unit
) {
    // The border uses the same 18 dp shape as the card, so the outline follows the rounded
    // corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, BorderCard, RoundedCornerShape(18.dp)),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = BgCard)
    ) {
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
                // Zero stands for "MAX", so onFpsSelected(0) means no limit. If currentFps is not
                // one of these five values, no segment is highlighted.
                listOf(30, 60, 90, 120, 0).forEach { fps ->
                    val label = if (fps == 0) "MAX" else "$fps"
                    val isSelected = currentFps == fps
                    // animateColorAsState runs inside the loop. The list is fixed, so each segment
                    // keeps the same animation slot across recompositions. A selection change
                    // fades between gold and transparent over 200 ms.
                    val bgColor by animateColorAsState(if (isSelected) AccentGold else Color.Transparent, tween(200))
                    val textColor by animateColorAsState(if (isSelected) Color.Black else Color.White, tween(200))

                    // Modifier order matters here. clip comes before background so the gold fill
                    // gets rounded corners. clickable comes before padding so the whole padded
                    // box, not just the text, takes the tap.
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

            // The first value is the key passed to onStyleSelected. The second value is only shown
            // on screen.
            val styles = listOf(
                "DARK"   to "Dark 🌑",
                "LIGHT"  to "Light ☀️",
                "MEDIUM" to "Balanced 🎨",
                "FESTIVE" to "Festive 🪔"
            )

            // Aligned 2x2 grid style selection
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // chunked(2) turns the four styles into two rows of two. With an odd count, the
                // last row would hold one box, and weight(1f) would stretch it to full width.
                for (rowStyles in styles.chunked(2)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        for ((styleKey, label) in rowStyles) {
                            // The comparison uses the key, not the display label. A currentStyle
                            // that matches no key leaves every tile unselected.
                            val isSelected = currentStyle == styleKey
                            // The else branch covers "MEDIUM" and any key added later without its
                            // own colour, giving teal.
                            val glowColor = when (styleKey) {
                                "DARK" -> AccentBlue
                                "LIGHT" -> AccentGold
                                "FESTIVE" -> Color(0xFFFF5500)
                                else -> Color(0xFF0F766E)
                            }
                            // A selected tile gets a 2 dp border in its glow colour. Others get a
                            // 1 dp border in the card outline colour.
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
