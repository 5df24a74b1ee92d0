package com.renrolor.game.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.random.Random

private val AccentGold = Color(0xFFFFD700)
private val AccentAmber = Color(0xFFEA580C)

// Animated floating sparks background for Settings
@Composable
private fun FloatingSparksBackground() {
    var particles by remember {
        mutableStateOf(
            List(25) {
                SparkParticle(
                    xRatio = Random.nextFloat(),
                    yRatio = Random.nextFloat(),
                    speed = Random.nextFloat() * 0.006f + 0.003f, // % of screen height per frame
                    size = Random.nextFloat() * 5f + 2f, // 2dp to 7dp
                    color = when (Random.nextInt(3)) {
                        0 -> AccentGold.copy(alpha = Random.nextFloat() * 0.5f + 0.3f)
                        1 -> AccentAmber.copy(alpha = Random.nextFloat() * 0.5f + 0.3f)
                        else -> Color.White.copy(alpha = Random.nextFloat() * 0.4f + 0.2f)
                    }
                )
            }
        )
    }

    // Keyed on Unit, the loop starts once and is cancelled when this leaves composition.
    LaunchedEffect(Unit) {
        while (true) {
            // Suspends until the next frame, so the loop updates once per frame instead of
            // spinning; speed is therefore per frame and varies with frame rate.
            withFrameNanos { }
            // Assigning a new list is what triggers the redraw; changing the old list in place
            // would not be seen.
            particles = particles.map { p ->
                val newY = p.yRatio - p.speed
                // Sparks that leave the top re-enter just below the bottom at a new x
                if (newY < -0.05f) {
                    // Travel from 1.05 to -0.05 is 1.1 of the height, about 122 to 367 frames at
                    // speeds 0.003 to 0.009.
                    p.copy(xRatio = Random.nextFloat(), yRatio = 1.05f)
                } else {
                    p.copy(yRatio = newY)
                }
            }
        }
    }

    Canvas(modifier = Modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        particles.forEach { p ->
            drawCircle(
                color = p.color,
                radius = p.size.dp.toPx(),
                center = Offset(p.xRatio * w, p.yRatio * h)
            )
        }
    }
}
