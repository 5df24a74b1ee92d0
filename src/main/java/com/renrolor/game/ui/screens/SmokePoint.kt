package com.renrolor.game.ui.screens

import androidx.compose.ui.graphics.Color

// -----------------------------------------------------------------------------------
// DATA CLASSES
// -----------------------------------------------------------------------------------
data class SmokePoint(val x: Float, val y: Float, val color: Color, val timestamp: Long = System.currentTimeMillis(), val size: Float, var dx: Float = 0f, var dy: Float = 0f)
