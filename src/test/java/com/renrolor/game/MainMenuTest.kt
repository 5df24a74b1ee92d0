/*
 * Drives MainActivity's main menu under Robolectric: the tutorial started from the menu, the
 * Explore menu's trip to a festival with Back returning, and the exit dialog. Before each test the
 * first-launch flag is stored as done so the intro leads to the menu. After each test StartKit
 * puts back fresh-install preferences for the tests that follow. Back presses go through the
 * activity's OnBackPressedDispatcher on the UI thread.
 */
package com.renrolor.game

import com.renrolor.game.StartKit.clickAndRun
import com.renrolor.game.StartKit.freshInstallPrefs
import com.renrolor.game.StartKit.hasText
import com.renrolor.game.StartKit.pageThroughTutorial
import com.renrolor.game.StartKit.prefs
import com.renrolor.game.StartKit.waitForText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The tutorial was done on an earlier launch, so the intro leads to the menu. */
    @Before
    fun toMenu() {
        // runBlocking makes sure the flag is stored before the test waits on the intro.
        runBlocking { prefs().setFirstLaunchDone(true) }
        rule.waitForText("Free Play")
    }

    @After
    fun restore() {
        freshInstallPrefs()
    }

    /**
     * Posted with runOnUiThread because the dispatcher is called on the main thread.
     */
    private fun pressBack() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun tutorialFromMenuEndsWithExitGuideBackToMenu() {
        rule.onNodeWithText("Tutorial").performClick()
        rule.waitForText("Welcome to RENROLOR!")
        // The first page shows the plain Exit Guide label; after paging through, the last page's
        // button carries the firework emoji.
        rule.onNodeWithText("Exit Guide").assertExists()
        rule.pageThroughTutorial()
        rule.onNodeWithText("Exit Guide 🎆").performClick()
        rule.waitForText("Free Play")
    }

    @Test
    fun exploreMenuTravelsToFestivalAndBackReturnsToMenu() {
        // The banner shows exactly while the festival calendar has a festival on.
        assertEquals(
            rule.activity.festivalManager.isFestivalActive(),
            rule.hasText("Festival on", substring = true)
        )
        rule.onNodeWithText("Explore").performClick()
        rule.waitForText("Sky Airshow")
        rule.clickAndRun("Sky Airshow")
        // Free Play is gone once the festival screen replaces the menu.
        assertFalse(rule.hasText("Free Play"))

        pressBack()
        // The clock is advanced by hand so the Back transition has finished before the check.
        rule.mainClock.advanceTimeBy(1_000)
        assertTrue(rule.hasText("Free Play"))
    }

    @Test
    fun exitDialogNoStaysAndYesFinishesActivity() {
        val activity = rule.activity
        pressBack()
        rule.waitForText("Are you sure you want to close the app?")
        rule.onNodeWithText("NO").performClick()
        rule.waitUntil(5_000) { !rule.hasText("Are you sure you want to close the app?") }
        // NO only closes the dialog, and the activity keeps running.
        assertFalse(activity.isFinishing)

        rule.onNodeWithText("Exit").performClick()
        rule.onNodeWithText("YES").performClick()
        // YES finishes the activity, which shows up as isFinishing turning true.
        rule.waitUntil(5_000) { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }
}
