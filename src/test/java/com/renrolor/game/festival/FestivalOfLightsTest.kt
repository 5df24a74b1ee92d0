/*
 * Tests of the Lights Festival screen, run under Robolectric with the app's activity, that check
 * each effect in two ways: the colour of pixels drawn on the tagged canvas, and the particles in
 * the view model's pool near the touched point. Each test must call open() first, since it sets
 * [at] and returns a query for the sparks near that point. The tests poll with waitUntil because
 * particles appear and fade over several frames.
 */
package com.renrolor.game.festival

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.renrolor.game.MainActivity
import com.renrolor.game.engine.particle.Particle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

/**
 * NATIVE graphics is needed so that the pixel reads see real drawn colours.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FestivalOfLightsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This resets the first-launch flag, which outlives the test within the sandbox.
     */
    @After
    fun tearDown() = rule.forgetTutorialDone()

    private val gold = 0xFFFFD700.toInt() // the first colour of the palette
    private val canvas get() = rule.onNodeWithTag("lightsCanvas")
    private var at = Offset.Zero

    /** Opens the screen; [at] is a free point of the sky, and the engine has no sparks near it. */
    private fun open(): () -> List<Particle> {
        rule.openFestival("Lights Festival")
        val size = canvas.fetchSemanticsNode().size
        // The point is horizontally centred, three quarters of the way down the canvas.
        at = Offset(size.width / 2f, size.height * 0.75f)
        val w = size.width.toFloat() / size.height * 5f
        // This maps the point into world units, with x in -w..w and y from 0 at the bottom to 10
        // at the top; the chosen point gives x = 0 and y = (1 - 0.75) * 10 = 2.5.
        val world = Offset((at.x / size.width - 0.5f) * 2f * w, (1f - at.y / size.height) * 10f)
        // A spark counts as near when it is within 1 world unit of the point on both axes.
        val sparks = { rule.viewModel.particlePool.getActiveParticles().filter { abs(it.posX - world.x) < 1f && abs(it.posY - world.y) < 1f } }
        // waitUntil throws if the sparks have not cleared within 10 s.
        rule.waitUntil(10_000) { sparks().isEmpty() }
        return sparks
    }

    @Test
    fun aLightPlacedGrowsUndoesAndRedoesOnScreenAndInTheEngineAndLeavingPutsItOut() {
        val sparks = open()
        val rim = at + Offset(40f, 0f) // inside the light only once it has grown

        canvas.performTouchInput { down(at) }
        rule.waitUntil(5_000) { sparks().isNotEmpty() }
        assertEquals(gold, rule.pixel("lightsCanvas", at))
        assertNotEquals(gold, rule.pixel("lightsCanvas", rim))
        // The fresh light's sparks stay below 0.07, so seeing sizes above 0.12 later shows that
        // the light grew.
        rule.waitUntil(5_000) { sparks().all { it.size < 0.07f } }

        Thread.sleep(400) // held past 350 ms, each further pointer event grows it
        canvas.performTouchInput { repeat(50) { moveBy(Offset(0.1f, 0f)) }; up() }
        assertEquals(gold, rule.pixel("lightsCanvas", rim))
        rule.waitUntil(5_000) { sparks().any { it.size > 0.12f } }

        rule.onNodeWithText("↶ Undo").performClick()
        assertNotEquals(gold, rule.pixel("lightsCanvas", at))
        rule.waitUntil(5_000) { sparks().isEmpty() }

        rule.onNodeWithText("↷ Redo").performClick()
        assertEquals(gold, rule.pixel("lightsCanvas", rim))
        rule.waitUntil(5_000) { sparks().any { it.size > 0.12f } }

        // Leaving for the colour screen, which shows "Bucket", must put out every spark.
        rule.onNodeWithText("COLOR FESTIVAL", substring = true).performClick()
        rule.waitUntil(5_000) { rule.shows("Bucket") }
        rule.waitUntil(5_000) { sparks().isEmpty() }
    }

    @Test
    fun clearPutsOutTheLightsAndTheRangoliAndUndoBringsThemBack() {
        val sparks = open()
        canvas.performTouchInput { click(at) }
        rule.onNodeWithText("Rangoli off").performClick()
        rule.onNodeWithText("Rangoli on").assertExists()
        rule.waitUntil(5_000) { sparks().isNotEmpty() }

        rule.onNodeWithText("🧹 Clear").performClick()
        // Clear also turns the rangoli back off.
        rule.onNodeWithText("Rangoli off").assertExists()
        assertNotEquals(gold, rule.pixel("lightsCanvas", at))
        rule.waitUntil(5_000) { sparks().isEmpty() }

        rule.onNodeWithText("↶ Undo").performClick()
        rule.onNodeWithText("Rangoli on").assertExists()
        assertEquals(gold, rule.pixel("lightsCanvas", at))
        rule.waitUntil(5_000) { sparks().isNotEmpty() }
    }

    @Test
    fun aPlacedChakriKeepsBurning() {
        val sparks = open()
        rule.onNodeWithText("🌀 Chakri").performClick()
        canvas.performTouchInput { click(at) }
        Thread.sleep(3_000) // a one-frame puff has faded by now; the wheel burns 4.5 s
        // Sparks still near the point after 3 s show that the wheel is burning rather than a
        // single puff.
        assertTrue(sparks().any { it.size < 0.1f })
    }
}
