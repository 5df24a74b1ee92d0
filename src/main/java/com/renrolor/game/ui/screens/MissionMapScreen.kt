/*
 * Lists the campaign missions from the repository as cards and gates each one by a number parsed
 * from its id against the highest completed level. Tapping a playable card hands that mission's id
 * to onStartMission. Entering the screen also starts the engine and puts it in its MENU state.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrolor.game.engine.core.GameState
import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * The campaign's mission list. Mission N is playable once mission N−1 has stars, that is up to
 * highestCompletedCampaignLevel + 1; each row shows its stars, time limit and objectives.
 */
@Composable
fun MissionMapScreen(
    viewModel: GameViewModel,
    onStartMission: (String) -> Unit,
    onBackToMenu: () -> Unit,
) {
    // The campaign's pause exit stops the engine; the list keeps it running in a non-play state.
    LaunchedEffect(Unit) {
        viewModel.gameEngine.start()
        viewModel.gameEngine.setGameState(GameState.MENU)
    }
    // The flow is remembered so that recomposition does not resubscribe. The list stays empty
    // until the first emission.
    val missions by remember { viewModel.missionRepository.getMissions() }.collectAsState(emptyList())
    val highestCompleted by viewModel.highestCompletedCampaignLevel.collectAsState()
    val completed by viewModel.completedMissions.collectAsState()

    Column(Modifier.fillMaxSize().background(Color(0xFF0A0E1A)).statusBarsPadding().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBackToMenu) { Text("⬅ Menu") }
            // missions.size is 0 until the list loads, so the header can briefly show a count over
            // 0.
            Text("🗺️ CAMPAIGN  $completed/${missions.size}", color = Color(0xFFFFD700), fontSize = 22.sp, fontWeight = FontWeight.Black)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by mission id, so rows keep their identity when the list changes.
            items(missions, key = { it.id }) { m ->
                val playable = (m.id.filter { it.isDigit() }.toIntOrNull() ?: 0) <= highestCompleted + 1
                // With enabled false the card ignores taps, so a locked mission cannot start.
                Card(
                    onClick = { onStartMission(m.id) },
                    enabled = playable,
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1B1437), disabledContainerColor = Color(0xFF11131C))
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text("${m.id} · ${m.title}", color = Color.White, fontWeight = FontWeight.Bold)
                        // For example, 2 stars gives ★★☆. The clamp keeps the empty count at 0 or
                        // more when starsEarned is above 3.
                        val stars = "★".repeat(m.starsEarned) + "☆".repeat((3 - m.starsEarned).coerceAtLeast(0))
                        // A locked mission shows a lock in place of its stars, while its time
                        // limit still shows.
                        Text("${if (playable) stars else "🔒"}   ⏱ ${m.timeLimitSec}s", color = Color(0xFFFFD700), fontSize = 13.sp)
                        Text(m.objectives.joinToString(" · ") { it.description }, color = Color(0xAADDE1EF), fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
