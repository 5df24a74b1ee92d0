/*
 * Holds the look of one launcher skin as a type, theme colour and emoji, and LAUNCHER_GRAPHICS
 * keeps one such entry per skin.
 */
package com.renrolor.game.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * The list's indices match LauncherType.ordinal, so adding or reordering an enum entry needs the
 * same change in LAUNCHER_GRAPHICS.
 */
data class LauncherGraphicConfig(
    val type: LauncherType,
    val themeColor: Color,
    val iconEmoji: String
)

/**
 * The look of each launcher skin, one entry per LauncherType in declaration order.
 */
val LAUNCHER_GRAPHICS = listOf(
    LauncherGraphicConfig(LauncherType.RAILGUN_TURRET, Color(0xFF00BCD4), "⚡"),
    LauncherGraphicConfig(LauncherType.SPACESHIP_PAD, Color(0xFF7E57C2), "🚀"),
    LauncherGraphicConfig(LauncherType.ROBOTIC_TRIPOD, Color(0xFF90A4AE), "🤖"),
    LauncherGraphicConfig(LauncherType.ALIEN_UFO, Color(0xFF66BB6A), "🛸"),
    LauncherGraphicConfig(LauncherType.MISSILE_RACK, Color(0xFFEF5350), "🎯"),
    LauncherGraphicConfig(LauncherType.TERRACOTTA_CONE, Color(0xFFD2691E), "🏺"),
    LauncherGraphicConfig(LauncherType.FIGHTER_JET, Color(0xFF42A5F5), "✈️")
)
