/*
 * Runs MainActivity with native graphics, opens the Color Festival and paints its canvas with the
 * pichkari and a balloon. It then reads canvas pixels to check that the paint lands where touched
 * and survives a switch of canvas design. Points are fractions of the canvas's measured size, so
 * they hold on any screen size. tearDown calls forgetTutorialDone on the rule after each test.
 */
package com.renrolor.game.festival

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.renrolor.game.MainActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ColorFestivalTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = rule.forgetTutorialDone()

    @Test
    fun pichkariAndBalloonLeavePaintWhereTouchedAndItStaysOnANewCanvasDesign() {
        rule.openFestival("Color Festival")
        val canvas = rule.onNodeWithTag("holiCanvas")
        val size = canvas.fetchSemanticsNode().size
        // On a 1000 x 2000 canvas this is (200, 1800), a spot no tool touches, used to see the
        // bare design.
        val bare = Offset(size.width * 0.2f, size.height * 0.9f)
        val streamEnd = Offset(size.width * 0.7f, size.height * 0.6f)
        val balloonAt = Offset(size.width * 0.3f, size.height * 0.7f)
        fun pixel(p: Offset) = rule.pixel("holiCanvas", p)
        assertEquals(0xFF9C4A32.toInt(), pixel(bare)) // bricks

        // The pichkari (first tool, first colour: red) sprays along the drag.
        canvas.performTouchInput { down(Offset(size.width * 0.3f, size.height * 0.6f)); moveTo(streamEnd); up() }
        assertEquals(0xFFFF1744.toInt(), pixel(streamEnd))

        // A blue balloon flies from the bottom and bursts where tapped.
        rule.onNodeWithText("🎈 Balloon").performClick()
        // Picks the third colour dot, index 2.
        rule.onAllNodesWithText("●")[2].performClick()
        canvas.performTouchInput { click(balloonAt) }
        assertEquals(0xFF2979FF.toInt(), pixel(balloonAt))

        rule.onNodeWithText("🏛️ Marble").performClick()
        assertEquals(0xFFF4F4F4.toInt(), pixel(bare))
        // After the switch the bare spot shows the new design while both painted spots keep their
        // colours.
        assertEquals(0xFFFF1744.toInt(), pixel(streamEnd))
        assertEquals(0xFF2979FF.toInt(), pixel(balloonAt))

        rule.onNodeWithText("← Back").performClick()
        // Back must return to a screen showing Explore within 5 s.
        rule.waitUntil(5_000) { rule.shows("Explore") }
    }
}
