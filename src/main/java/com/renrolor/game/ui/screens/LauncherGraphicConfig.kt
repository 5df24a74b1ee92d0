package com.renrolor.game.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Pairs one launcher type with the theme colour and emoji that represent it.
 */
data class LauncherGraphicConfig(
    val type: LauncherType,
    val themeColor: Color,
    val iconEmoji: String
)
