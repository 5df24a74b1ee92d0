/*
 * Draws the pause screen as a full-screen dark layer with a bordered card centred on it, and hands
 * every menu callback and state holder unchanged to PauseMenuCardContent. The overlay reads none
 * of the State or MutableState values itself, so a change to score, targets destroyed or mission
 * id recomposes only the card content that reads them. Closing the menu depends on
 * showPauseMenuState, which is passed down for the card content to change.
 */
package com.renrolor.game.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * Full-screen dimmed overlay that swallows taps and shows a centered card with a gold gradient border.
 */
@Composable
internal fun AnimatedVisibilityScope.PauseMenuOverlay(
    onOpenSettings: () -> Unit,
    scoreState: State<Int>,
    targetsDestroyedState: State<Int>,
    viewModel: GameViewModel,
    showPauseMenuState: MutableState<Boolean>,
    isCampaignMode: Boolean,
    onExitToMenu: () -> Unit,
    currentMissionIdState: MutableState<String>,
) {
    // The background colour's alpha byte is close to full, so the game stays faintly visible
    // behind the menu. The empty click handler with a null indication takes the tap without a
    // ripple.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color(0xE6020409))
                // Consume taps so they don't reach the game underneath.
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { },
        contentAlignment = Alignment.Center,
    ) {
        // The border gradient runs from opaque gold at the top of the card to a faint orange at
        // the bottom.
        val brush =
            Brush.verticalGradient(
                colors =
                    listOf(
                        Color(0xFFFFD700),
                        Color(0x33FFA500),
                    ),
            )
        // The border and the card use the same 20 dp rounded shape, so the gradient outline
        // follows the card's corners. With different radii, the border would stand apart from the
        // card edge at the corners. The card takes 85% of the screen width.
        Card(
            modifier =
                Modifier
                    .fillMaxWidth(0.85f)
                    .border(
                        width = 1.dp,
                        brush = brush,
                        shape = RoundedCornerShape(20.dp),
                    ),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xF20F111E)),
            content = {
                PauseMenuCardContent(
                    onOpenSettings = onOpenSettings,
                    score = scoreState,
                    targetsDestroyed = targetsDestroyedState,
                    viewModel = viewModel,
                    showPauseMenu = showPauseMenuState,
                    isCampaignMode = isCampaignMode,
                    onExitToMenu = onExitToMenu,
                    currentMissionId = currentMissionIdState,
                )
            },
        )
    }
}
