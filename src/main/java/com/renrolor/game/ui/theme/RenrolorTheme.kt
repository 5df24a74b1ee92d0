/*
 * Defines the app's dark colors and wraps content in a MaterialTheme that uses them.
 */
package com.renrolor.game.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val DeepMidnight = Color(0xFF0D0D2B)
val DarkNavy = Color(0xFF1A1A3E)
val FestivalGold = Color(0xFFFFD700)

/**
 * Only primary, background and surface are set, so every other role keeps the darkColorScheme
 * default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = FestivalGold,
    background = DeepMidnight,
    surface = DarkNavy
)

@Composable
fun RenrolorTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
