package com.renrolor.game.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Private, so only code in this file can create or read these pages.
 */
private data class OnboardingPage(
    val emoji: String,
    val title: String,
    val description: String,
    val accentColor: Color,
    val bgGradient: List<Color>
)
