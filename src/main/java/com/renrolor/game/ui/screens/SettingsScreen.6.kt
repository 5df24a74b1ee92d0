package com.renrolor.game.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
 * Downloadable Google font. Until it loads, text uses the fallback font.
 */
private val BodyFont = FontFamily(
    Font(googleFont = GoogleFont("Nunito"), fontProvider = gfProvider, weight = FontWeight.SemiBold)
)

private val AccentGold      = Color(0xFFFFD700)

@Composable
private fun SettingsRowHeader(title: String) {
    // Centers the 14 dp bar vertically against the 13 sp title.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Accent bar 4 dp wide. Its 2 dp corner radius is half that width, so both short ends are
        // fully rounded.
        Box(
            Modifier
                .size(width = 4.dp, height = 14.dp)
                .background(AccentGold, RoundedCornerShape(2.dp))
        )
        Spacer(Modifier.width(8.dp))
        Text(title, color = AccentGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = BodyFont, letterSpacing = 1.sp)
    }
}
