package com.renrolor.game.ui.screens

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ── Accent palette ───────────────────────────────────────────────────
private val AccentGold = Color(0xFFFFD700)
private val AccentAmber = Color(0xFFEA580C)
private val AccentRed = Color(0xFFE74C3C)

// ── Live music visualizer ─────────────────────────────────────────────
@Composable
private fun LiveMusicVisualizer(isRunning: Boolean, modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition(label = "eq")
    
    // Independent bouncing animations for each bar to simulate real audio
    val barScales = List(10) { index ->
        val durationRange = listOf(400, 350, 500, 420, 480, 310, 390, 430, 360, 450)
        // These lists and durationRange need at least ten entries, one per bar index.
        val minRange = listOf(0.1f, 0.2f, 0.1f, 0.3f, 0.15f, 0.2f, 0.1f, 0.25f, 0.15f, 0.3f)
        val maxRange = listOf(0.9f, 0.8f, 0.7f, 0.95f, 0.6f, 0.85f, 0.9f, 0.75f, 0.8f, 0.9f)
        
        // Each bar has its own duration, so the bars drift out of phase. Reverse mode runs bar 0
        // from 0.1 up to 0.9 in 400 ms, then back down in 400 ms.
        infiniteTransition.animateFloat(
            initialValue = minRange[index],
            targetValue = maxRange[index],
            animationSpec = infiniteRepeatable(
                animationSpec = tween(durationRange[index], easing = EaseInOutSine),
                repeatMode = RepeatMode.Reverse
            ),
            label = "eq${index + 1}"
        )
    }
    
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom
    ) {
        barScales.forEachIndexed { index, scaleState ->
            val scale = if (isRunning) scaleState.value else 0.1f
            // Colours repeat every three bars, so bars 0, 3, 6 and 9 are gold.
            val color = when (index % 3) {
                0 -> AccentGold
                1 -> AccentAmber
                else -> AccentRed
            }
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight(scale)
                    .background(color, RoundedCornerShape(2.dp))
            )
        }
    }
}
