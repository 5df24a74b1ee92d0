package com.renrolor.game.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renrolor.game.engine.core.GameState
import com.renrolor.game.engine.core.ROCKET_BALANCING
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.components.GameCanvas
import com.renrolor.game.ui.viewmodel.GameViewModel

import java.util.Random

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * Show creator: a palette of rockets (and a text rocket) adds entries to a timeline, which
 * runFireworkShow plays volley by volley. Back stops a playing show before leaving.
 */
@Composable
fun ShowCreatorScreen(
    viewModel: GameViewModel,
    renderer: RenrolorRenderer,
    onBackToMenu: () -> Unit
) {
    val timelineList = remember { mutableStateListOf<FireworkHUDItem>() }
    val random = remember { Random() }
    val listState = rememberLazyListState()
    val currentPlayingIndex = remember { mutableStateOf<Int?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    val playJob = remember { mutableStateOf<Job?>(null) }
    var customText by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        viewModel.gameEngine.start()
        viewModel.gameEngine.setGameState(GameState.SHOW_CREATOR)
    }

    fun add(item: FireworkHUDItem) {
        timelineList.add(item)
        scope.launch { scrollToLastItem(timelineList, listState) }
    }

    // The show's finally block restores SHOW_CREATOR, so it must end before the menu sets its state.
    val back: () -> Unit = { scope.launch { playJob.value?.cancelAndJoin(); onBackToMenu() } }
    BackHandler(onBack = back)

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F1123))) {
        GameCanvas(renderer = renderer, inputEngine = viewModel.inputEngine, modifier = Modifier.fillMaxSize())

        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = back) { Text("Back") }
                Text("Show Creator", color = Color.White)
            }

            // Palette
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(ROCKET_BALANCING.values.toList()) { spec ->
                    Text(
                        text = "${spec.emoji} ${spec.name}",
                        color = Color.White,
                        modifier = Modifier
                            .background(Color(0x99000000), RoundedCornerShape(8.dp))
                            .clickable { add(FireworkHUDItem(spec.id, spec.name, spec.emoji)) }
                            .padding(8.dp)
                    )
                }
            }

            // Text rocket: LaunchController centres the text on screen, and more than 8 characters
            // do not fit a 9:16 screen.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = customText,
                    onValueChange = { customText = it.take(8) },
                    label = { Text("Text") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                Button(
                    onClick = { add(FireworkHUDItem("FW_TEXT", "Text", "🔤", customText)) },
                    enabled = customText.isNotBlank()
                ) { Text("Add Text") }
            }

            // Timeline
            LazyRow(state = listState, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(
                    count = timelineList.size,
                    key = IndexedItemKey({ index, item -> "$index:${item.id}" }, timelineList),
                    contentType = ItemContentType(timelineList)
                ) { index ->
                    val item = timelineList[index]
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .background(
                                if (currentPlayingIndex.value == index) Color(0xCCE08200) else Color(0x99000000),
                                RoundedCornerShape(8.dp)
                            )
                            .padding(8.dp)
                    ) {
                        Text("${item.emoji} ${item.customText ?: item.name}", color = Color.White)
                        Text(
                            text = " ✕",
                            color = Color(0xFFFF6B6B),
                            modifier = Modifier.clickable(onClick = RemoveTimelineItem(timelineList, index))
                        )
                    }
                }
            }

            if (isPlaying.value) {
                Button(onClick = { playJob.value?.cancel() }) { Text("Stop") }
            } else {
                Button(
                    onClick = {
                        isPlaying.value = true
                        playJob.value = scope.launch {
                            runFireworkShow(viewModel, timelineList, random, listState, currentPlayingIndex, isPlaying, playJob)
                        }
                    },
                    enabled = timelineList.isNotEmpty()
                ) { Text("Play") }
            }
        }
    }
}
