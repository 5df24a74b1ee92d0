/*
 * Draws the end-of-session overlay. GameOverDialogContent covers the screen with a scrim that
 * swallows taps, picks title, message, color and border from isBlast and isWin, and places
 * GameOverDialogBody in a card. The body shows the stars, the score and the targets destroyed,
 * then up to three buttons. Each action leaves through state or a callback: next mission and retry
 * clear showGameOverDialogByDelay before writing currentMissionId or setting the engine's game
 * state, and quit calls onExitToMenu.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrolor.game.engine.core.GameState
import com.renrolor.game.ui.viewmodel.GameViewModel

// ── Game Over Dialog Content ──────────────────────────────────────────────────

@Composable
internal fun GameOverDialogContent(
    isBlast: Boolean,
    isWin: Boolean,
    isCampaignMode: Boolean,
    nextMissionId: String,
    scoreState: State<Int>,
    targetsDestroyedState: State<Int>,
    starScale1: State<Float>,
    starScale2: State<Float>,
    starScale3: State<Float>,
    stars: Int,
    currentMissionId: MutableState<String>,
    viewModel: GameViewModel,
    onExitToMenu: () -> Unit,
    showGameOverDialogByDelay: MutableState<Boolean>
) {
    // The scrim fills the whole screen, so the card is centred over the game rather than beside
    // it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xE6020409))
            // Swallows taps so they don't reach the game underneath
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        // isBlast is checked before isWin, so a detonation shows "DETONATION!" even if isWin is
        // also true.
        val gameOverTitle = when {
            isBlast -> "💥 DETONATION!"
            isWin   -> "🏆 VICTORY!"
            else    -> "💔 DEFEAT!"
        }
        // Uses the same precedence as the title, so title and message always describe the same
        // outcome.
        val gameOverMessage = when {
            isBlast -> "⚠️ Oops — ignited too close!"
            isWin   -> "Excellent! Mission complete."
            else    -> "Target not met. Give it another go!"
        }
        // A blast and a defeat share the same red, and only a win gets gold.
        val gameOverColor = when {
            isBlast -> Color(0xFFE74C3C)
            isWin   -> Color(0xFFFFD700)
            else    -> Color(0xFFE74C3C)
        }
        // The border follows isWin alone. A win fades from gold to translucent orange, and every
        // other outcome fades from red to translucent red-orange.
        val dialogBorderBrush = if (isWin) {
            Brush.verticalGradient(listOf(Color(0xFFFFD700), Color(0x33FFA500)))
        } else {
            Brush.verticalGradient(listOf(Color(0xFFE74C3C), Color(0x33FF3D00)))
        }
        // The card takes 88% of the width, and its border uses the same 20dp corner radius as its
        // shape, so the gradient follows the rounded edge.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.88f)
                .border(1.dp, dialogBorderBrush, RoundedCornerShape(20.dp)),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xF20F111E))
        ) {
            // Every value is forwarded unchanged, and the body does its own layout and button
            // handling.
            GameOverDialogBody(
                gameOverColor = gameOverColor,
                gameOverTitle = gameOverTitle,
                isBlast = isBlast,
                gameOverMessage = gameOverMessage,
                isCampaignMode = isCampaignMode,
                isWin = isWin,
                nextMissionId = nextMissionId,
                scoreState = scoreState,
                targetsDestroyedState = targetsDestroyedState,
                starScale1 = starScale1,
                starScale2 = starScale2,
                starScale3 = starScale3,
                stars = stars,
                currentMissionId = currentMissionId,
                viewModel = viewModel,
                onExitToMenu = onExitToMenu,
                showGameOverDialogByDelay = showGameOverDialogByDelay
            )
        }
    }
}

/**
 * Title and message, the stars (campaign, unless the launcher blew up), the session's figures and
 * the buttons. The scene saved the session when it ended, so nothing is saved here. Next mission
 * only writes [currentMissionId]; GameplayScreen hands the new id to its navigation. Retry re-enters
 * the mode, which resets the session.
 */
@Composable
internal fun GameOverDialogBody(
    gameOverColor: Color,
    gameOverTitle: String,
    isBlast: Boolean,
    gameOverMessage: String,
    isCampaignMode: Boolean,
    isWin: Boolean,
    nextMissionId: String,
    scoreState: State<Int>,
    targetsDestroyedState: State<Int>,
    starScale1: State<Float>,
    starScale2: State<Float>,
    starScale3: State<Float>,
    stars: Int,
    currentMissionId: MutableState<String>,
    viewModel: GameViewModel,
    onExitToMenu: () -> Unit,
    showGameOverDialogByDelay: MutableState<Boolean>
) {
    // The 24dp padding and 10dp spacing apply to every row, buttons included.
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(gameOverTitle, color = gameOverColor, fontSize = 30.sp, fontFamily = DisplayFont, fontWeight = FontWeight.Bold)
        Text(gameOverMessage, color = Color(0xAADDE1EF), fontSize = 14.sp, fontFamily = BodyFont, textAlign = TextAlign.Center)
        // Stars appear only in campaign and are hidden after a blast; free play never shows them.
        if (isCampaignMode && !isBlast) {
            // For example, stars = 2 fills i = 0 and 1 with their animated scales and leaves i = 2
            // as an outline at scale 1; stars = 0 shows three outlines, and any value above 3
            // still fills only three.
            Row {
                // Earned stars pop in with their scale; the others stay as empty outlines.
                listOf(starScale1, starScale2, starScale3).forEachIndexed { i, scale ->
                    Text(
                        if (stars > i) "⭐" else "☆",
                        color = Color(0x66FFFFFF),
                        fontSize = 36.sp,
                        modifier = Modifier.scale(if (stars > i) scale.value else 1f)
                    )
                }
            }
        }
        // Both figures are read from State here, so the line recomposes if score or targets change
        // while the dialog is open.
        Text("✨ ${scoreState.value}    💥 ${targetsDestroyedState.value}", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        val buttonModifier = Modifier.fillMaxWidth()
        // All four conditions must hold. A win with 0 stars, any free-play session or an empty
        // nextMissionId (no further mission) shows no Next Mission button.
        if (isCampaignMode && isWin && stars > 0 && nextMissionId.isNotEmpty()) {
            // Hides the dialog before switching the mission id, in the same click, so the dialog
            // is not left open over the next mission.
            Button(
                onClick = {
                    showGameOverDialogByDelay.value = false
                    currentMissionId.value = nextMissionId
                },
                modifier = buttonModifier,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
            ) {
                Text("Next Mission ▶️ $nextMissionId", color = Color.White, fontSize = 16.sp, fontFamily = DisplayFont)
            }
        }
        // Retry also clears the delayed-show flag first. The state it sets matches the current
        // mode, so a campaign retry stays in CAMPAIGN and a free-play retry in FREE_PLAY.
        Button(
            onClick = {
                showGameOverDialogByDelay.value = false
                viewModel.gameEngine.setGameState(if (isCampaignMode) GameState.CAMPAIGN else GameState.FREE_PLAY)
            },
            modifier = buttonModifier,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9900))
        ) {
            // The label text depends on the mode and comes from GameplayRetryLabel.
            GameplayRetryLabel(isCampaignMode)
        }
        // Quit only calls onExitToMenu and leaves showGameOverDialogByDelay unchanged.
        Button(
            onClick = onExitToMenu,
            modifier = buttonModifier,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0x1AFFFFFF))
        ) {
            // The label text depends on the mode and comes from GameplayQuitLabel.
            GameplayQuitLabel(isCampaignMode)
        }
    }
}
