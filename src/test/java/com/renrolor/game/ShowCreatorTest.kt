package com.renrolor.game

import com.renrolor.game.StartKit.freshInstallPrefs
import com.renrolor.game.StartKit.prefs
import com.renrolor.game.StartKit.waitForText
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.renrolor.game.engine.core.GameState
import com.renrolor.game.ui.screens.FireworkHUDItem
import com.renrolor.game.ui.screens.runFireworkShow
import com.renrolor.game.ui.viewmodel.GameViewModel
import java.time.Duration
import java.util.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShowCreatorTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The settings store lives as long as the process: the tutorial is marked done so the intro
    // leads to the menu, and a fresh install's settings are put back for the tests that follow.
    @Before
    fun tutorialDone() {
        runBlocking { prefs().setFirstLaunchDone(true) }
    }

    @After
    fun freshInstall() = freshInstallPrefs()

    private fun openFromMenu(button: String): GameViewModel {
        rule.waitForText(button)
        rule.onNodeWithText(button).performClick()
        return ViewModelProvider(rule.activity)[GameViewModel::class.java]
    }

    @Test
    fun showOfTwoRocketsAndATextFireworkPlaysAndLaunchesEachButTheDeletedEntry() {
        val viewModel = openFromMenu("Show Creator")
        rule.waitForText("🔴 Red Peony")
        rule.onNodeWithText("🔴 Red Peony").performClick()
        rule.onNodeWithText("🔵 Blue Peony").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("HI")
        rule.onNodeWithText("Add Text").performClick()
        rule.onAllNodesWithText("🔴 Red Peony")[0].performClick()
        // The last entry is deleted again: palette plus one timeline entry remain.
        rule.onAllNodesWithText("✕", substring = true).onLast().performClick()
        assertEquals(2, rule.onAllNodesWithText("🔴 Red Peony").fetchSemanticsNodes().size)
        rule.onNodeWithText("🔤 HI").assertExists()

        rule.onNodeWithText("Play").performClick()
        // The text firework flies as a rocket of its own.
        rule.waitUntil(30_000) { viewModel.getActiveRocketPositions("FW_TEXT").isNotEmpty() }
        rule.waitForText("Play")
        assertEquals(3, viewModel.gameplayScene.totalLaunched.value)
        assertEquals(GameState.SHOW_CREATOR, viewModel.gameEngine.state.value)
    }

    @Test
    fun deletingTheTimelineWhileAVolleyWaitsEndsTheShowWithoutACrash() {
        val viewModel = openFromMenu("Show Creator")
        rule.waitForText("🔴 Red Peony")
        // Eleven entries allow volleys of three; this random always takes the largest, so the first
        // volley is waiting to fire its second shell when the timeline is deleted.
        val largest = object : Random() { override fun nextInt(bound: Int) = bound - 1 }
        val timeline = mutableStateListOf(*Array(11) { FireworkHUDItem("FW002", "Red Peony", "🔴") })
        val playing = mutableStateOf(true)
        // The show starts a session of its own, so its launches count from 0.
        val launched = viewModel.gameplayScene.totalLaunched
        rule.runOnUiThread {
            rule.activity.addContentView(ComposeView(rule.activity).apply { setContent {
                val listState = rememberLazyListState()
                LazyRow(state = listState) { items(timeline.size) { Text(timeline[it].emoji) } }
                LaunchedEffect(Unit) {
                    runFireworkShow(viewModel, timeline, largest, listState, mutableStateOf(null), playing, mutableStateOf<Job?>(null))
                }
            } }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rule.waitUntil(5_000) { launched.value == 1 }
        rule.runOnUiThread { timeline.clear() }
        rule.waitUntil(10_000) { !playing.value }
        // The second shell was taken before its wait; the third is gone.
        assertEquals(2, launched.value)
    }
}
