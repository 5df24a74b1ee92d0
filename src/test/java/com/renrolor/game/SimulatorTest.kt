/*
 * Exercises the Simulator screen of MainActivity under Robolectric: choosing and lighting
 * crackers, pause, auto launch, slow motion and wind, the info popup, and the camera's zoom and
 * orbit. Assertions read state straight from GameViewModel, named fields of its audio engine,
 * PhysicsEngine and the input engine. The camera test also draws the window into a bitmap.
 * rendered repeats the renderer's ortho projection, so a world point can be turned into screen
 * pixels and checked against a tap or against pixel colours. Leaving with Back is checked to put
 * the time scale, wind and zoom back to 1 and camera x back to 0.
 */
package com.renrolor.game

import com.renrolor.game.StartKit.freshInstallPrefs
import com.renrolor.game.StartKit.prefs
import com.renrolor.game.StartKit.waitForText
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.SoundPool
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.renrolor.game.engine.core.GameState
import com.renrolor.game.engine.math.Matrix4
import com.renrolor.game.engine.physics.PhysicsEngine
import com.renrolor.game.ui.viewmodel.GameViewModel
import java.io.File
import kotlin.math.abs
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
import org.robolectric.annotation.GraphicsMode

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

    /**
     * Returns the activity's view model only once IGNITE shows, so the simulator screen is up
     * before the test uses it.
     */
    private fun openSimulator(): GameViewModel {
        rule.waitForText("Simulator")
        rule.onNodeWithText("Simulator").performClick()
        rule.waitForText("IGNITE")
        return ViewModelProvider(rule.activity)[GameViewModel::class.java]
    }

    /**
     * Opens the category, then picks the cracker by name; both match by substring, so labels with
     * emoji or extra text still match.
     */
    private fun chooseCracker(category: String, name: String) {
        rule.onNodeWithText(category, substring = true).performClick()
        rule.onNodeWithText(name, substring = true).performClick()
    }

    @Test
    fun rocketChosenPlacedAndIgnitedLaunchesWithSoundAndCountsWhilePauseHoldsItStill() {
        val viewModel = openSimulator()
        assertEquals(GameState.SIMULATOR, viewModel.gameEngine.state.value)
        // The launch sound plays only once the synthesized sounds are loaded.
        val soundMap: Map<String, Int> = audioField(viewModel.audioEngine, "soundMap")
        // Polls the map read from the audio engine until it holds the FW004 launch sound, for up
        // to a minute, before anything is lit.
        rule.waitUntil(60_000) { "sfx_launch_FW004" in soundMap }

        chooseCracker("Rocket", "Sky Rocket")
        // Paused before the launch, the rocket holds where it was placed until resumed.
        rule.onNodeWithText("Pause").performScrollTo().performClick()
        // The middle of the sky is world (0, 5).
        rule.onRoot().performTouchInput { click(center) }
        rule.onNodeWithText("IGNITE").performClick()
        rule.waitForText("Launched: 1")

        val soundPool: SoundPool = audioField(viewModel.audioEngine, "soundPool")
        // The played sound is identified by its file path in the activity's cache directory.
        val launchSound = File(rule.activity.cacheDir, "sfx_launch_FW004.wav").absolutePath
        assertTrue(shadowOf(soundPool).wasPathPlayed(launchSound))
        val rocket = viewModel.getActiveRocketPositions("FW004").single()
        // A tolerance of 0.05, since the centre tap maps to world x 0 and y 5.
        assertEquals(0f, rocket.x, 0.05f)
        assertEquals(5f, rocket.y, 0.05f)
        // If the pause holds, the list after 300 ms is still the same single position.
        Thread.sleep(300)
        assertEquals(listOf(rocket), viewModel.getActiveRocketPositions("FW004"))

        rule.onNodeWithText("Resume").performScrollTo().performClick()
        // The position may change only after Resume.
        rule.waitUntil(10_000) { viewModel.getActiveRocketPositions("FW004") != listOf(rocket) }
    }

    @Test
    fun autoLaunchLightsTheSelectedCrackerAgainByItself() {
        openSimulator()
        chooseCracker("Bomb", "Micro Grenade")
        rule.onNodeWithText("Tools").performScrollTo().performClick()
        // Single auto launch lights the cracker again without a second IGNITE, so the count
        // reaches 2 by itself.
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
        // waitForIdle first so the clicks have reached the engine. windScale is read on the
        // PhysicsEngine class itself, so it is shared by the whole process, and leaving has to
        // reset it.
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
        // Back puts wind and time scale back to 1 and clears the particles, so later tests start
        // at normal speed and wind.
        assertEquals(1f, PhysicsEngine.windScale)
        assertEquals(1f, viewModel.gameEngine.simulatorTimeScale)
        assertFalse(viewModel.hasActiveParticles())
    }

    /** Sets the Camera popup's zoom and orbit sliders, then closes the popup. */
    private fun setCamera(zoom: Float, orbit: Float) {
        rule.onNodeWithText("Camera").performScrollTo().performClick()
        // The sliders are found by their SetProgress action; index 0 is zoom and index 1 is orbit,
        // in the popup's order.
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(zoom) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(orbit) }
        // Clicking Camera a second time closes the popup.
        rule.onNodeWithText("Camera").performScrollTo().performClick()
    }

    /** The simulator's full-screen view, in window pixels. */
    private val screen get() = rule.onRoot().fetchSemanticsNode().boundsInWindow

    /**
     * Where the renderer draws world point [p]: its ortho projection (RenrolorRenderer.onDrawFrame)
     * at the camera's [zoom], in pixels of the screen.
     */
    private fun rendered(p: Offset, zoom: Float): Offset {
        // Half the visible width in world units: the height seen is 10 times zoomScale, and the
        // width follows the aspect ratio. For example, a 1000×2000 screen at zoomScale 0.5 gives
        // 0.5·5·0.5 = 1.25.
        val half = screen.width / screen.height * 5f * zoom
        // values is read as column-major: [0] and [5] scale x and y, and [12] and [13] translate
        // them.
        val m = Matrix4().apply { ortho(-half, half, 0f, 10f * zoom, -1f, 1f) }.values
        // Maps normalized coordinates from -1..1 to pixels, flipping y because screen y grows
        // downward. With half 1.25 and a top of 5, world (0, 2.5) gives m[5]·2.5 + m[13] = 0.4·2.5
        // - 1 = 0, the middle of the screen.
        return Offset((m[0] * p.x + m[12] + 1f) / 2f * screen.width, (1f - m[5] * p.y - m[13]) / 2f * screen.height)
    }

    /** The screen's colours just above and just below [p], with the HUD hidden. */
    private fun coloursAboveAndBelow(p: Offset): Pair<Int, Int> {
        // The HUD is hidden so its controls don't cover the pixels, then shown again after the
        // capture.
        rule.onNodeWithText("Hide HUD").performClick()
        val view = rule.activity.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing the decor view puts the renderer's output into the bitmap, which relies on the
        // native graphics mode set on the test.
        view.draw(Canvas(picture))
        rule.onNodeWithText("Show HUD").performClick()
        // p is relative to the root node; adding the root's top-left gives bitmap coordinates.
        val (x, y) = p + screen.topLeft
        // 4 pixels either side: the casing should be just above the rocket's point and not just
        // below it.
        return picture.getPixel(x.toInt(), y.toInt() - 4) to picture.getPixel(x.toInt(), y.toInt() + 4)
    }

    /**
     * True when each of red, green and blue is within 24 of the casing colour constant.
     */
    private fun casingColour(c: Int) =
        listOf(Color::red, Color::green, Color::blue).all { abs(it(c) - it(0xFF7B1FA2.toInt())) < 24 }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theCameraZoomsTheRenderersViewAndTheCasingStandsOnItsRocketAtZoomOneAndTwo() {
        val viewModel = openSimulator()
        // The input engine holds the camera state read below: zoomScale and cameraX.
        val camera = viewModel.inputEngine
        chooseCracker("Rocket", "Sky Rocket")
        rule.onNodeWithText("Pause").performScrollTo().performClick()
        setCamera(zoom = 2f, orbit = 300f)
        // Slider zoom 2 is stored as a scale of 0.5, and orbit 300 as camera x -0.3.
        assertEquals(0.5f, camera.zoomScale)
        assertEquals(-0.3f, camera.cameraX, 1e-6f)

        // Placed and lit at zoom 2; paused, the rocket holds where the tap put it.
        var tap = Offset.Zero
        // The tap is captured inside the touch block, where width and height are the root's size
        // in pixels: 60% across and halfway down.
        rule.onRoot().performTouchInput { tap = Offset(width * 0.6f, height * 0.5f); click(tap) }
        rule.onNodeWithText("IGNITE").performClick()
        rule.waitForText("Launched: 1")
        val rocket = viewModel.getActiveRocketPositions("FW004").single()
        // Projected at the current zoomScale, the rocket must land within a pixel of the tap.
        val atZoom2 = rendered(rocket, camera.zoomScale)
        assertEquals(tap.x, atZoom2.x, 1f)
        assertEquals(tap.y, atZoom2.y, 1f)
        // The casing's foot stands on the rocket.
        coloursAboveAndBelow(atZoom2).let { (above, below) -> assertTrue(casingColour(above) && !casingColour(below)) }

        // At zoom 1 with no orbit, the same rocket's projected point must still have the casing
        // standing on it.
        setCamera(zoom = 1f, orbit = 0f)
        assertEquals(1f, camera.zoomScale)
        coloursAboveAndBelow(rendered(rocket, 1f)).let { (above, below) -> assertTrue(casingColour(above) && !casingColour(below)) }

        rule.onNodeWithText("Back").performScrollTo().performClick()
        rule.waitForText("Simulator")
        // Leaving the simulator resets the camera zoom and x.
        assertEquals(1f, camera.zoomScale)
        assertEquals(0f, camera.cameraX)
    }
}
