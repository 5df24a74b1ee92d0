package com.renrolor.game

import com.renrolor.game.StartKit.freshInstallPrefs
import com.renrolor.game.StartKit.prefs
import com.renrolor.game.StartKit.waitForText
import android.media.SoundPool
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.renrolor.game.engine.audio.AudioEngineImpl
import com.renrolor.game.engine.core.GameState
import com.renrolor.game.engine.physics.PhysicsEngine
import com.renrolor.game.ui.viewmodel.GameViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimulatorTest {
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

    private fun openSimulator(): GameViewModel {
        rule.waitForText("Simulator")
        rule.onNodeWithText("Simulator").performClick()
        rule.waitForText("IGNITE")
        return ViewModelProvider(rule.activity)[GameViewModel::class.java]
    }

    private fun chooseCracker(category: String, name: String) {
        rule.onNodeWithText(category, substring = true).performClick()
        rule.onNodeWithText(name, substring = true).performClick()
    }

    private fun <T> audioField(audio: Any, name: String): T =
        AudioEngineImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.get(audio) as T

    @Test
    fun rocketChosenPlacedAndIgnitedLaunchesWithSoundAndCountsWhilePauseHoldsItStill() {
        val viewModel = openSimulator()
        assertEquals(GameState.SIMULATOR, viewModel.gameEngine.state.value)
        // The launch sound plays only once the synthesized sounds are loaded.
        val soundMap: Map<String, Int> = audioField(viewModel.audioEngine, "soundMap")
        rule.waitUntil(60_000) { "sfx_launch_FW004" in soundMap }

        chooseCracker("Rocket", "Sky Rocket")
        // Paused before the launch, the rocket holds where it was placed until resumed.
        rule.onNodeWithText("Pause").performScrollTo().performClick()
        // The middle of the sky is world (0, 5).
        rule.onRoot().performTouchInput { click(center) }
        rule.onNodeWithText("IGNITE").performClick()
        rule.waitForText("Launched: 1")

        val soundPool: SoundPool = audioField(viewModel.audioEngine, "soundPool")
        val launchSound = File(rule.activity.cacheDir, "sfx_launch_FW004.wav").absolutePath
        assertTrue(shadowOf(soundPool).wasPathPlayed(launchSound))
        val rocket = viewModel.getActiveRocketPositions("FW004").single()
        assertEquals(0f, rocket.x, 0.05f)
        assertEquals(5f, rocket.y, 0.05f)
        Thread.sleep(300)
        assertEquals(listOf(rocket), viewModel.getActiveRocketPositions("FW004"))

        rule.onNodeWithText("Resume").performScrollTo().performClick()
        rule.waitUntil(10_000) { viewModel.getActiveRocketPositions("FW004") != listOf(rocket) }
    }

    @Test
    fun autoLaunchLightsTheSelectedCrackerAgainByItself() {
        openSimulator()
        chooseCracker("Bomb", "Micro Grenade")
        rule.onNodeWithText("Tools").performScrollTo().performClick()
        rule.onNodeWithText("Single", substring = true).performClick()
        rule.waitForText("Launched: 2")
    }

    @Test
    fun slowMotionAndWindReachTheEngineInfoClosesAndLeavingUndoesThem() {
        val viewModel = openSimulator()
        rule.onNodeWithText("Slow-mo").performScrollTo().performClick()
        rule.onNodeWithText("Weather").performScrollTo().performClick()
        rule.onNodeWithText("Gusty", substring = true).performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(0.3f, viewModel.gameEngine.simulatorTimeScale)
        assertEquals(1.4f, PhysicsEngine.windScale)

        rule.onNodeWithText("Info").performScrollTo().performClick()
        rule.waitForText("Renrolor Simulator Info")
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Renrolor Simulator Info").assertDoesNotExist()
        rule.onNodeWithText("IGNITE").performClick()
        rule.waitForText("Launched: 1")

        rule.onNodeWithText("Back").performScrollTo().performClick()
        rule.waitForText("Simulator")
        assertEquals(1f, PhysicsEngine.windScale)
        assertEquals(1f, viewModel.gameEngine.simulatorTimeScale)
        assertFalse(viewModel.hasActiveParticles())
    }
}
