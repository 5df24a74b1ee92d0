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
import com.renrolor.game.engine.core.GameplayScene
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

    /** From the start (tutorial skipped if it shows) to a free play session with targets up. */
    private fun startFreePlay(): GameplayScene {
        rule.waitUntil(20_000) {
            rule.onAllNodesWithText("Skip").fetchSemanticsNodes().isNotEmpty() ||
                rule.onAllNodesWithText("Free Play").fetchSemanticsNodes().isNotEmpty()
        }
        if (rule.onAllNodesWithText("Skip").fetchSemanticsNodes().isNotEmpty()) rule.onNodeWithText("Skip").performClick()
        waitForText("Free Play")
        // The intro's rockets burst and fade first (the test's clock ran the intro faster than
        // the engine), so that every burst in the session is the player's.
        val vm = ViewModelProvider(rule.activity)[GameViewModel::class.java]
        rule.waitUntil(20_000) { !vm.hasActiveParticles() }
        rule.onNodeWithText("Free Play").performClick()
        val scene = vm.gameplayScene
        rule.waitUntil(10_000) { scene.targets.value.isNotEmpty() }
        return scene
    }

    @Test
    fun freePlayLaunchSlicePauseSettingsDetonateRetryQuit() {
        val scene = startFreePlay()

        // The player picks Red Peony; a tap in the sky launches it there, spends one of its 30
        // rockets, and its burst is scored.
        rule.onNodeWithText("Red Peony").performClick()
        rule.onRoot().performTouchInput { click(screenOf(0f, 7f)) }
        rule.waitUntil(5_000) { scene.totalLaunched.value == 1 && scene.successLaunches == 1 }
        assertEquals(29, scene.remainingUses.value["FW002"])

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

        // Settings from the pause menu (its sparks never let Compose idle: the clock is run by
        // hand there), and back to a running game.
        rule.onNodeWithText("⏸️").performClick()
        waitForText("⚙️ Settings")
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("⚙️ Settings").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("SAVE & RETURN").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.mainClock.autoAdvance = true
        waitForText("⏸️")
        val now = scene.remainingTimeSec.value
        rule.waitUntil(5_000) { scene.remainingTimeSec.value < now }

        // A tap on the launcher ignites too close: game over, then Play Again starts afresh.
        rule.onRoot().performTouchInput { click(screenOf(0f, 1.5f)) }
        waitForText("💥 DETONATION!")
        rule.onNodeWithText("Play Again 🎆").performClick()
        rule.waitUntil(5_000) { !scene.isSessionFinished.value }
        rule.onNodeWithText("💥 DETONATION!").assertDoesNotExist()
        rule.onRoot().performTouchInput { click(screenOf(0f, 1.5f)) }
        rule.waitUntil(5_000) { scene.isLauncherDetonated.value }
        waitForText("Quit Game 🏠")
        rule.onNodeWithText("Quit Game 🏠").performClick()
        waitForText("Free Play")
    }

    @Test
    fun backPausesThePlayAndAfterGameOverLeavesToTheMenu() {
        val scene = startFreePlay()
        val back = { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() } }
        back()
        waitForText("⏸️ PAUSED")
        rule.onNodeWithText("▶️ Resume").performClick()
        rule.onRoot().performTouchInput { click(screenOf(0f, 1.5f)) }
        rule.waitUntil(5_000) { scene.isLauncherDetonated.value }
        back()
        waitForText("💥 DETONATION!")
        back()
        waitForText("Free Play")
    }
}
