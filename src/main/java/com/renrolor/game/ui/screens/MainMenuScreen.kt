/*
 * Shows the main menu and switches the engine to its MENU state on each entry. Player progress is
 * read from the view model's flows, and every destination is reached through onNavigate. Two
 * remembered flags control the Explore dropdown and the exit dialog. The Exit button and system
 * back both raise the exit flag, and ExitDialogContent receives that flag together with the host
 * Activity. The festival banner's day count is computed once each time the menu enters
 * composition.
 */
package com.renrolor.game.ui.screens

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.renrolor.game.domain.event.FestivalManager
import com.renrolor.game.engine.core.GameState
import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * Main menu: the player's stats, the festival banner and a button per destination. Each button
 * calls [onNavigate] with its route: "free_play", "campaign", "simulator", "show_creator", "shop",
 * "tutorial", "settings", or "festival/<FestivalType name>" from the Explore menu. Back opens the
 * exit dialog.
 */
@Composable
fun MainMenuScreen(
    viewModel: GameViewModel,
    festivalManager: FestivalManager,
    onNavigate: (String) -> Unit
) {
    // These are collected with by because the menu only reads them into text.
    val totalSparkles by viewModel.totalSparkles.collectAsState()
    val totalStars by viewModel.totalStars.collectAsState()
    val playerLevel by viewModel.playerLevel.collectAsState()
    val unlockedFireworks by viewModel.unlockedFireworks.collectAsState()
    val completedMissions by viewModel.completedMissions.collectAsState()
    val totalMissions by viewModel.totalMissions.collectAsState()
    // isFestivalActive re-reads the calendar, and the day count comes from that read.
    val festivalDays = remember {
        if (festivalManager.isFestivalActive()) festivalManager.getFestivalDaysRemaining() else null
    }
    val showExploreMenu = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    // This is null when the composition's context is not an Activity, and ExitDialogContent then
    // receives that null.
    val activity = LocalContext.current as? Activity

    // Keyed on Unit, so this runs once each time the menu is composed. Coming back from gameplay
    // therefore moves the engine out of its play state.
    LaunchedEffect(Unit) {
        viewModel.gameEngine.start()
        viewModel.gameEngine.setGameState(GameState.MENU)
    }
    // Back never leaves the menu directly; it only opens the exit dialog.
    BackHandler { showExitDialog.value = true }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0F1123), Color(0xFF0A0818))))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("RENROLOR", color = Color(0xFFFFD700), fontSize = 40.sp, fontFamily = DisplayFont)
            Text(
                "Level $playerLevel · ✨ $totalSparkles · ⭐ $totalStars\n" +
                    "Missions $completedMissions/$totalMissions · Rockets unlocked $unlockedFireworks",
                color = Color(0xAADDE1EF),
                fontSize = 13.sp,
                fontFamily = BodyFont,
                textAlign = TextAlign.Center
            )
            if (festivalDays != null) {
                Text(
                    "🎉 Festival on: $festivalDays days left",
                    color = Color.Black,
                    fontFamily = BodyFont,
                    modifier = Modifier
                        .background(Color(0xFFFFD700), RoundedCornerShape(12.dp))
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            // Buttons are paired so that each pair splits its row evenly. The single Exit row lets
            // its one button span the full width.
            MenuButtonRow("Free Play" to { onNavigate("free_play") }, "Campaign" to { onNavigate("campaign") })
            MenuButtonRow("Simulator" to { onNavigate("simulator") }, "Show Creator" to { onNavigate("show_creator") })
            // Explore does not navigate; it only opens the dropdown below.
            MenuButtonRow("Shop" to { onNavigate("shop") }, "Explore" to { showExploreMenu.value = true })
            MenuButtonRow("Tutorial" to { onNavigate("tutorial") }, "Settings" to { onNavigate("settings") })
            MenuButtonRow("Exit" to { showExitDialog.value = true })
            // The Box gives the dropdown an anchor at the end of the column, so the menu opens
            // from there.
            Box {
                DropdownMenu(
                    expanded = showExploreMenu.value,
                    onDismissRequest = { showExploreMenu.value = false }
                ) {
                    // The route is the festival type's enum name after "festival/". Closing the
                    // dropdown is left to ExitMenuContent's flag and to onDismissRequest.
                    ExploreMenuContent(
                        onTravelToFestival = { type -> onNavigate("festival/${type.name}") },
                        showExploreMenu = showExploreMenu
                    )
                }
            }
        }
    }

    // The dialog is composed outside the menu Box. A dismiss request, such as a tap outside or
    // back, clears the flag.
    if (showExitDialog.value) {
        Dialog(onDismissRequest = { showExitDialog.value = false }) {
            Card(
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1B1437))
            ) {
                ExitDialogContent(showExitDialog = showExitDialog, activity = activity)
            }
        }
    }
}

/** A row of equal-width menu buttons, each a label and its action. */
@Composable
private fun MenuButtonRow(vararg buttons: Pair<String, () -> Unit>) {
    // Each button gets weight 1, so n buttons share the row width equally.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        buttons.forEach { (label, onClick) ->
            Button(
                onClick = onClick,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0x33FFFFFF))
            ) {
                Text(label, color = Color.White, fontFamily = BodyFont)
            }
        }
    }
}
