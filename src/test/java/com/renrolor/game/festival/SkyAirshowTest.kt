package com.renrolor.game.festival

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.renrolor.game.MainActivity
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkyAirshowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = rule.forgetTutorialDone()

    /**
     * Opens the airshow and aims launches near the right edge, so squadrons soon fly out. The sky
     * moves every frame, so Compose never idles: the test moves its clock itself.
     */
    private fun open() {
        rule.openFestival("Sky Airshow")
        rule.mainClock.autoAdvance = false
        fly(500)
        rule.onNodeWithTag("airshowSky").performTouchInput { click(Offset(width * 0.85f, height * 0.4f)) }
    }

    private fun fly(ms: Long) = rule.mainClock.advanceTimeBy(ms)

    /** Lets the show run, a tenth of a second at a time, until [text] shows (at most 10 s). */
    private fun flyUntil(text: String) {
        repeat(100) { if (rule.shows(text)) return; fly(100) }
        rule.onNodeWithText(text, substring = true).assertExists()
    }

    @Test
    fun aLaunchedFormationFliesAcrossWithStuntFlaresAndBackdrop() {
        open()
        rule.onNodeWithText("🚀 Launch").performClick()
        flyUntil("3 aircraft") // V-Form: leader and two wingmen
        flyUntil("Fighter Jet Su-30 MKI in V-Form formation")
        rule.onNodeWithText("🎇 Flares").performClick()
        flyUntil("6 flares")
        rule.onNodeWithText("Loop").performClick()
        flyUntil("Loop!")
        rule.onNodeWithText("🌃 Night").performClick()
        flyUntil("🌃 Night · 3 aircraft")
        flyUntil("Night · 0 aircraft") // they flew out of the sky
    }

    @Test
    fun theSequencerRecordsActionsAndPlaysThemBack() {
        open()
        rule.onNodeWithText("SEQUENCER").performClick()
        rule.onNodeWithText("🚀 Launch").performClick()
        rule.onNodeWithText("🎇 Flares").performClick()
        flyUntil("⏺ 3 events") // launch, its commentary, flares
        flyUntil("· 0 aircraft · 0 flares")

        rule.onNodeWithText("▶ Play").performClick()
        flyUntil("· 3 aircraft")
        flyUntil("· 6 flares")
        flyUntil("· 0 aircraft · 0 flares")
        rule.onNodeWithText("▶ Play").assertIsEnabled()
        flyUntil("⏺ 3 events")
    }
}
