package com.renrolor.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.renrolor.game.data.local.datastore.PreferencesDataStore
import com.renrolor.game.ui.viewmodel.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class FreePlayTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The settings DataStore outlives the test in this process: later tests expect a first launch. */
    @After
    fun forgetTutorialDone() = runBlocking { PreferencesDataStore(rule.activity.applicationContext).setFirstLaunchDone(false) }

    private fun waitForText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** World units to screen pixels, as GameplayScreen maps them (y 0..10 from the bottom). */
    private fun screenOf(x: Float, y: Float): Offset {
        val size = rule.onRoot().fetchSemanticsNode().size
        return Offset(size.width / 2f + x * size.height / 10f, (1f - y / 10f) * size.height)
    }

    @Test
    fun freePlayLaunchSliceHitPauseResumeDetonateRetryQuit() {
        rule.waitUntil(20_000) {
            rule.onAllNodesWithText("Skip").fetchSemanticsNodes().isNotEmpty() ||
                rule.onAllNodesWithText("Free Play").fetchSemanticsNodes().isNotEmpty()
        }
        if (rule.onAllNodesWithText("Skip").fetchSemanticsNodes().isNotEmpty()) rule.onNodeWithText("Skip").performClick()
        waitForText("Free Play")
        rule.onNodeWithText("Free Play").performClick()
        val vm = ViewModelProvider(rule.activity)[GameViewModel::class.java]
        val scene = vm.gameplayScene
        rule.waitUntil(10_000) { scene.targets.value.isNotEmpty() }

        // A tap in the sky launches the selected rocket (FW001) there; its burst is scored.
        rule.onRoot().performTouchInput { click(screenOf(0f, 7f)) }
        rule.waitUntil(5_000) { scene.totalLaunched.value == 1 && scene.successLaunches == 1 }

        // A swipe through a target slices it: kill, score and its pop-up.
        rule.mainClock.autoAdvance = false
        rule.waitUntil(10_000) {
            val t = scene.targets.value.filter { abs(it.x) < 2.5f && it.y in 3f..7.5f }.minByOrNull { it.speed }
            if (t != null && scene.swipeChances.value > 0) {
                val p = screenOf(t.x, t.y)
                rule.onRoot().performTouchInput { swipe(p - Offset(60f, 0f), p + Offset(60f, 0f), 100) }
            }
            rule.mainClock.advanceTimeByFrame()
            scene.targetsDestroyed.value > 0
        }
        assertTrue(scene.score.value > 0)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("SWIPE SLICE", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.mainClock.autoAdvance = true

        // Pause stops the clock; Resume runs it again.
        rule.onNodeWithText("⏸️").performClick()
        waitForText("⏸️ PAUSED")
        val frozen = scene.remainingTimeSec.value
        Thread.sleep(300)
        assertEquals(frozen, scene.remainingTimeSec.value)
        rule.onNodeWithText("▶️ Resume").performClick()
        rule.waitUntil(5_000) { scene.remainingTimeSec.value < frozen }

        // A tap on the launcher ignites too close: game over, then Play Again starts afresh.
        rule.onRoot().performTouchInput { click(screenOf(0f, 1.5f)) }
        waitForText("💥 DETONATION!")
        rule.onNodeWithText("Play Again 🎆").performClick()
        rule.waitUntil(5_000) { !scene.isSessionFinished.value && scene.score.value == 0 }
        rule.onRoot().performTouchInput { click(screenOf(0f, 1.5f)) }
        waitForText("Quit Game 🏠")
        rule.onNodeWithText("Quit Game 🏠").performClick()
        waitForText("Free Play")
    }
}
