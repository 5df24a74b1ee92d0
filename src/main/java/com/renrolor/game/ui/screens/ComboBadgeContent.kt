/*
 * Draws the combo badge as a tinted rounded box around a flame, a label and the multiplier. The
 * multiplier is read from a State, so the count updates whenever it changes.
 */
package com.renrolor.game.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Combo multiplier badge with flame icon and "xN" text.
 */
@Composable
internal fun AnimatedVisibilityScope.ComboBadgeContent(
    combo: State<Int>,
) {
    // The fill and the border use the same 8 dp shape, which keeps the translucent orange fill
    // inside the orange-to-red gradient outline.
    Box(
        modifier = Modifier
            .background(Color(0x26FF5500), RoundedCornerShape(8.dp))
            .border(1.dp, Brush.verticalGradient(listOf(Color(0xFFFF9900), Color(0xFFFF3D00))), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Vertical centring lines up the 9 sp label with the 12 sp flame and count, spaced 4 dp
        // apart.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text("🔥", fontSize = 12.sp)
            Text("COMBO", color = Color(0xAAFFFFFF), fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // A combo of 3 shows x3; zero or negative values are shown unchanged, with no
            // clamping.
            Text("x${combo.value}", color = Color(0xFFFF5500), fontSize = 12.sp, fontWeight = FontWeight.Black)
        }
    }
}
