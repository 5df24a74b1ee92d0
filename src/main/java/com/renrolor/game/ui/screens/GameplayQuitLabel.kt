/*
 * Shows the label for the button that leaves gameplay, with text chosen by whether the game is in
 * campaign mode.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** Label for Quit Game / Back to Map button. */
@Composable
internal fun RowScope.GameplayQuitLabel(
    isCampaignMode: Boolean,
) {
    // Campaign mode returns to the map; any other mode quits the game.
    val quitLabel = if (isCampaignMode) "Back to Map 🏠" else "Quit Game 🏠"
    Text(
        text = quitLabel,
        color = Color(0xAADDE1EF),
        fontSize = 15.sp,
        fontFamily = DisplayFont,
    )
}
