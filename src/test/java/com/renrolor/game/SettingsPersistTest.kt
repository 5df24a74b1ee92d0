/*
 * Checks that settings changed in one MainActivity launch are read back in the next: sound effects
 * off, a frame rate of 30 and reduce motion on. Each launch is its own ActivityScenario under an
 * empty compose rule, so the second activity and its GameViewModel keep nothing in memory from the
 * first and can only get the values from storage. Toggles are found by their index among the
 * toggleable nodes of the tab on screen, so the indices follow the order of the switches in each
 * tab.
 */
package com.renrolor.game

import com.renrolor.game.StartKit.clickAndRun
import com.renrolor.game.StartKit.freshInstallPrefs
import com.renrolor.game.StartKit.hasText
import com.renrolor.game.StartKit.prefs
import com.renrolor.game.StartKit.waitForText
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsPersistTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun tutorialDone() {
        runBlocking { prefs().setFirstLaunchDone(true) }
    }

    @After
    fun restore() {
        freshInstallPrefs()
    }

    /**
     * Clicks the toggle at the given index, then moves the compose clock on by a second so the
     * change has taken effect before the next step.
     */
    private fun toggle(index: Int) {
        rule.onAllNodes(isToggleable())[index].performClick()
        rule.mainClock.advanceTimeBy(1_000)
    }

    @Test
    fun settingsChangedStayWhenTheAppStartsAgain() {
        // use closes the scenario, which ends the first activity before the second launch.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("Free Play")
            rule.clickAndRun("Settings")
            toggle(0) // sound effects off
            rule.clickAndRun("📺 Graphics")
            rule.clickAndRun("30")
            rule.clickAndRun("♿ Assist")
            toggle(1) // reduce motion on
            rule.clickAndRun("SAVE & RETURN")
            assertTrue(rule.hasText("Free Play"))
        }

        // A new activity and view model; the intro now leads straight to the menu.
        rule.mainClock.autoAdvance = true
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("Free Play")
            rule.clickAndRun("Settings")
            // Index 0 on the first tab is the sound effects switch turned off in the first launch.
            rule.onAllNodes(isToggleable())[0].assertIsOff()
            rule.onAllNodes(isToggleable())[1].assertIsOn() // music untouched
            rule.clickAndRun("♿ Assist")
            rule.onAllNodes(isToggleable())[0].assertIsOn() // haptics untouched
            // Index 1 on the Assist tab is reduce motion, turned on in the first launch.
            rule.onAllNodes(isToggleable())[1].assertIsOn()
            // The frame rate is checked on the new activity's view model and must be the 30 chosen
            // in Graphics.
            scenario.onActivity { activity ->
                assertEquals(30, ViewModelProvider(activity)[GameViewModel::class.java].targetFps.value)
            }
        }
    }
}
