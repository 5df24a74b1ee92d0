package com.renrolor.game

import com.renrolor.game.StartKit.freshInstallPrefs
import com.renrolor.game.StartKit.hasText
import com.renrolor.game.StartKit.pageThroughTutorial
import com.renrolor.game.StartKit.prefs
import com.renrolor.game.StartKit.waitForText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.renrolor.game.data.local.datastore.PreferencesDataStore
import com.renrolor.game.domain.usecase.cloud.CheckSignInStatusUseCase
import com.renrolor.game.engine.core.GameState
import kotlinx.coroutines.flow.first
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

/** Helpers of the start and menu tests; in an object, so their names stay apart from other tests'. */
internal object StartKit {
    /** The app's settings store; one per process, so its values carry over from test to test. */
    fun prefs() = PreferencesDataStore(ApplicationProvider.getApplicationContext())

    /** Puts the settings back as on a fresh install, for the tests that run after. */
    fun freshInstallPrefs() {
        runBlocking {
            prefs().apply {
                setFirstLaunchDone(false)
                setTargetFps(60)
                setReduceMotion(false)
            }
        }
    }

    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
        waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun ComposeTestRule.hasText(text: String, substring: Boolean = false) =
        onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * Settings' sparks and the festival screens redraw on every frame, so Compose never gets idle
     * while they show: the test stops the clock and moves it on itself after each step.
     */
    fun ComposeTestRule.clickAndRun(text: String) {
        mainClock.autoAdvance = false
        onNodeWithText(text).performClick()
        mainClock.advanceTimeBy(1_000)
    }

    /** Pages a tutorial from its first page to its last by its Next button. */
    fun ComposeTestRule.pageThroughTutorial() {
        for (title in listOf("Tap to Launch!", "Swipe to Slice!", "Earn Sparkles!", "Choose Your Mode!")) {
            onNodeWithText("Next", substring = true).performClick()
            waitForText(title)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun firstLaunch() {
        freshInstallPrefs()
    }

    @After
    fun restore() {
        freshInstallPrefs()
    }

    @Test
    fun introThenTutorialOnFirstLaunchThenMenu() {
        // The intro launches its fireworks before the tutorial shows.
        rule.waitUntil(10_000) { rule.activity.gameEngine.hasActiveParticles() }
        assertFalse(rule.hasText("Welcome to RENROLOR!"))

        rule.waitForText("Welcome to RENROLOR!")
        rule.pageThroughTutorial()
        rule.onNodeWithText("Let's Play!", substring = true).performClick()

        rule.waitForText("Free Play")
        assertEquals(GameState.MENU, rule.activity.gameEngine.state.value)
        rule.waitUntil(5_000) { runBlocking { prefs().firstLaunchDoneFlow.first() } }
        // Play Games signed in silently at start.
        assertTrue(CheckSignInStatusUseCase(rule.activity.gpgsManager)().value)
    }
}
