/*
 * Records one paint mark: its position, colour, radius and tool, its creation time, optional
 * powder and spike shape lists, and RYB colour parts.
 */
package com.renrolor.game.ui.screens

import androidx.compose.ui.geometry.Offset

/**
 * The timestamp default is read on each construction, and copy() keeps the earlier value.
 */
data class PaintSplat(
    val x: Float,
    val y: Float,
    val colorHex: String,
    val radius: Float,
    val toolType: HoliTool,
    val timestamp: Long = System.currentTimeMillis(),
    val powderOffsets: List<Offset> = emptyList(),
    val spikeFactors: List<Float> = emptyList(),
    // RYB colour components
    val rybR: Float = 0f,
    val rybY: Float = 0f,
    val rybB: Float = 0f
)
