/*
 * Draws the pause menu body inside a caller's column: a title, a hint line, two equal-width tiles
 * showing the score and targetsDestroyed states, then three full-width buttons. Resume clears
 * showPauseMenu and then resumes the view model's game engine. Settings only forwards to the
 * onOpenSettings callback. The exit button hands off to exitFromPauseMenu, which clears the same
 * showPauseMenu flag, saves progress for currentMissionId only in campaign mode, stops the engine
 * and finally calls onExitToMenu. The tiles read State.value during composition, so they redraw
 * when those values change while the menu is shown.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrolor.game.ui.viewmodel.GameViewModel

// Content of the pause menu card.
@Composable
internal fun ColumnScope.PauseMenuCardContent(
    onOpenSettings: () -> Unit,
    score: State<Int>,
    targetsDestroyed: State<Int>,
    viewModel: GameViewModel,
    showPauseMenu: MutableState<Boolean>,
    isCampaignMode: Boolean,
    onExitToMenu: () -> Unit,
    currentMissionId: MutableState<String>,
) {
    // The 28dp padding sits inside fillMaxWidth, so every child below, including the buttons, is
    // 56dp narrower than the card.
    Column(
        modifier = Modifier.fillMaxWidth().padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The shadow reuses the title's colour at half alpha and is pushed 4 pixels down with an 8
        // pixel blur, so the title appears to glow from beneath.
        Text(
                text = "⏸️ PAUSED",
                style =
                        TextStyle(
                                shadow =
                                        Shadow(
                                                color = Color(0xFFFFD700).copy(alpha = 0.5f),
                                                offset = Offset(0.0f, 4.0f),
                                                blurRadius = 8.0f
                                        )
                        ),
                fontSize = 36.sp,
                fontFamily = DisplayFont,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                color = Color(0xFFFFD700)
        )
        Spacer(Modifier.height(8.dp))
        Text(
                text = "Take a breath and plan your next spark.",
                fontSize = 14.sp,
                fontFamily = BodyFont,
                textAlign = TextAlign.Center,
                color = Color(0xAADDE1EF)
        )
        Spacer(Modifier.height(24.dp))
        // Top alignment keeps both tiles' labels level even if one value wraps to a second line.
        Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
        ) {
            // Both tiles take weight 1, so they split whatever width is left after the single 10dp
            // gap; for example, a 300dp row gives each tile 145dp.
            Box(
                modifier =
                        Modifier.weight(1.0f)
                                .background(Color(0x11FFD700), shape = RoundedCornerShape(12.dp))
                                .border(1.dp, Color(0x26FFD700), RoundedCornerShape(12.dp))
                                .padding(horizontal = 6.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                            text = "✨ SPARKLES",
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0x88FFD700)
                    )
                    Spacer(Modifier.height(4.dp))
                    // Reading score.value here subscribes this composable to that state, so the
                    // number updates while the game is paused if the score is still changed
                    // elsewhere.
                    Text(
                            text = score.value.toString(),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Black,
                            color = Color.White
                    )
                }
            }
            Box(
                modifier =
                        Modifier.weight(1.0f)
                                .background(Color(0x11FF3D00), shape = RoundedCornerShape(12.dp))
                                .border(1.dp, Color(0x26FF3D00), RoundedCornerShape(12.dp))
                                .padding(horizontal = 6.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                            text = "💥 BURSTS",
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0x88FF3D00)
                    )
                    Spacer(Modifier.height(4.dp))
                    // Same subscription as the score tile, here on targetsDestroyed, which is
                    // shown as a plain integer with no formatting.
                    Text(
                            text = targetsDestroyed.value.toString(),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Black,
                            color = Color.White
                    )
                }
            }
        }
        Spacer(Modifier.height(28.dp))
        // The menu flag is cleared before the engine resumes, so hiding the menu and restarting
        // play happen in one click handler.
        Button(
                onClick = {
                    showPauseMenu.value = false
                    viewModel.gameEngine.resume()
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9900)),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp)
        ) {
            Text(
                    text = "▶️ Resume",
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
            )
        }
        Spacer(Modifier.height(10.dp))
        // Keyed on onOpenSettings, the wrapper lambda stays the same object across recompositions
        // until the caller passes a different callback instance, which then yields a new wrapper.
        val openSettings = remember(onOpenSettings) { { onOpenSettings() } }
        Button(
                onClick = openSettings,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0x1AFFFFFF)),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                border = BorderStroke(1.dp, Color(0x33FFFFFF)),
                shape = RoundedCornerShape(12.dp)
        ) {
            // A null contentDescription leaves the icon out of accessibility output, since the
            // button's text already names the action.
            Icon(
                    imageVector = Icons.Filled.Settings,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 8.dp)
            )
            Text(
                    text = "⚙️ Settings",
                    fontWeight = FontWeight.Medium,
                    fontSize = 16.sp
            )
        }
        Spacer(Modifier.height(10.dp))
        // All exit work goes through exitFromPauseMenu, so the Save & Exit and Exit to Menu paths
        // share one order of steps.
        Button(
                onClick = {
                    exitFromPauseMenu(
                            isCampaignMode,
                            viewModel,
                            onExitToMenu,
                            showPauseMenu,
                            currentMissionId
                    )
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0x11FF3D00)),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                border = BorderStroke(1.dp, Color(0x40FF3D00)),
                shape = RoundedCornerShape(12.dp)
        ) {
            // The label follows isCampaignMode, the same flag that decides in exitFromPauseMenu
            // whether progress is saved, so the label matches what the click does.
            Text(
                    text = if (isCampaignMode) "💾 Save & Exit" else "🚪 Exit to Menu",
                    fontWeight = FontWeight.Medium,
                    fontSize = 16.sp
            )
        }
    }
}

// Closes the pause menu, saves campaign progress if needed, stops the engine and leaves to the menu.
private fun exitFromPauseMenu(
    campaignMode: Boolean,
    viewModel: GameViewModel,
    onExitToMenu: () -> Unit,
    showPauseMenu: MutableState<Boolean>,
    currentMissionId: MutableState<String>,
) {
    // The menu is hidden first, so it closes even though the steps after it keep running in the
    // same click handler.
    showPauseMenu.value = false
    if (campaignMode) {
        // The mission id is read at click time, so whatever currentMissionId holds at that moment
        // is saved; outside campaign mode no save call is made at all.
        viewModel.gameplayScene.saveSessionProgress(currentMissionId.value)
    }
    // The engine is stopped only after the save call has returned, so saveSessionProgress runs
    // while the engine has not yet been stopped.
    viewModel.gameEngine.stop()
    // Navigation comes last, after the menu flag, the save and the engine stop have all been
    // handled.
    onExitToMenu()
}
