/*
 * Shows the label for the button that restarts play, with text chosen by whether the game is in
 * campaign mode.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** Label for Play Again / Retry Level button. */
@Composable
internal fun RowScope.GameplayRetryLabel(
    isCampaignMode: Boolean,
) {
    // Campaign mode retries the current level; any other mode starts a new game.
    val retryLabel = if (isCampaignMode) "Retry Level 🔄" else "Play Again 🎆"
    Text(
        text = retryLabel,
        color = Color.White,
        fontSize = 16.sp,
        fontFamily = DisplayFont,
    )
}
