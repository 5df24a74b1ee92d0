/*
 * Checks, on Robolectric, four things: the bundled content parses with the expected ids, the
 * renderer's texture images have the shapes drawing relies on, two readers of the festival data
 * agree, and settings start at their defaults and read back through a second store instance. JUnit
 * builds a new test instance per test method, so each test gets its own AppGraph, which tearDown
 * closes. The settings test clears the store before and after it runs, so it neither depends on
 * nor leaks into other tests' values.
 */
package com.renrolor.game.data

import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import com.renrolor.game.AppGraph
import com.renrolor.game.clearSettings
import com.renrolor.game.domain.event.FestivalManager
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ContentAndSettingsTest {
    private val graph = AppGraph()

    @After
    fun tearDown() = graph.close()

    /**
     * Builds the ids the content must hold, in order and padded to three digits: ids("FW", 3)
     * gives FW001, FW002, FW003.
     */
    private fun ids(prefix: String, count: Int) = (1..count).map { prefix + it.toString().padStart(3, '0') }

    @Test
    fun contentParsesFromTheAssetsWithTheIdsTheGameNames() = runBlocking {
        val parser = graph.contentParser
        assertEquals(ids("FW", 20), parser.parseFireworks().getOrThrow().map { it.id })
        assertEquals(ids("ENV", 6), parser.parseEnvironments().getOrThrow().map { it.id })
        assertEquals(ids("MS", 30), parser.parseMissions().getOrThrow().map { it.id })
        assertEquals(ids("AC", 20), parser.parseAchievements().getOrThrow().map { it.id })
        val objectiveTypes = setOf("DESTROY_TARGETS", "REACH_COMBO", "USE_COLORS", "LAUNCH_COUNT", "CHAIN_TIMING")
        // Every mission needs at least one objective, and each objective's type must be one of
        // these five, so a new type in the content fails here until it is added to the set.
        assertTrue(parser.parseMissions().getOrThrow().all { m -> m.objectives.isNotEmpty() && m.objectives.all { it.type in objectiveTypes } })
        // Only asks that some festival sells something, not that every festival does.
        assertTrue(parser.parseFestivals().getOrThrow().flatMap { it.shopItems }.isNotEmpty())
    }

    /**
     * The renderer's particle sprite and the six layers of each environment, at SceneManager's
     * paths. The background draws texture row 0 at the bottom of the screen, so a ground band
     * starts at row 0.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theRenderersTexturesAreASpriteDiscAndGroundBandsLowerForNearerLayers() = runBlocking {
        fun decode(path: String) = graph.context.assets.open(path).use { BitmapFactory.decodeStream(it) }
        val sprite = decode("textures/particle_atlas.png")
        // The sprite must be opaque white at its centre and fully transparent at its corner.
        assertEquals(Color.WHITE, sprite.getPixel(sprite.width / 2, sprite.height / 2))
        assertEquals(0, Color.alpha(sprite.getPixel(0, 0)))
        for (env in graph.contentParser.parseEnvironments().getOrThrow()) {
            val bands = (0 until 6).map { i ->
                val layer = decode("textures/environments/${env.id.lowercase()}/layer_$i.png")
                // Reads one column of pixels down the middle of the layer, from row 0 to the last
                // row.
                val column = (0 until layer.height).map { layer.getPixel(layer.width / 2, it) }
                // The band is the run of white pixels from row 0; every pixel past it must be
                // fully transparent, so a layer holds one solid band and nothing else.
                val band = column.takeWhile { it == Color.WHITE }.size
                assertTrue(column.drop(band).all { Color.alpha(it) == 0 })
                band
            }
            // Bands must shrink strictly from layer 0 to layer 5 and the last must be non-empty:
            // 60, 50, 40, 30, 20, 10 passes, while two equal neighbours or a last band of 0 fail.
            assertTrue(bands.last() > 0 && bands.zipWithNext().all { (far, near) -> far > near })
        }
    }

    @Test
    fun festivalsReadTheSameForTheParserAndTheFestivalManager() = runBlocking {
        val festivals = graph.contentParser.parseFestivals().getOrThrow()
        val now = LocalDateTime.now()
        // The expected answer is computed here: a festival counts as active only strictly between
        // its parsed start and end.
        val active = festivals.any { now.isAfter(LocalDateTime.parse(it.startDate)) && now.isBefore(LocalDateTime.parse(it.endDate)) }
        val errors = mutableListOf<Throwable?>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Stores the throwable even when it is null, so any error-level log, with or
                // without an exception, makes the final check fail.
                if (priority >= Log.ERROR) errors += t
            }
        }
        Timber.plant(tree)
        try {
            assertEquals(active, FestivalManager(graph.context).isFestivalActive())
        } finally {
            // Uprooted in finally so the tree stops collecting logs even when the assertion fails.
            Timber.uproot(tree)
        }
        assertEquals(emptyList<Throwable?>(), errors)
    }

    @Test
    fun settingsStartAtTheirDefaultsAndReadBackWhatWasWritten() = runBlocking {
        val prefs = graph.preferences
        // Cleared first so the reads below see the defaults, whatever earlier tests wrote.
        clearSettings(graph.context)
        assertEquals(true, prefs.hapticsEnabledFlow.first())
        assertEquals(false, prefs.reduceMotionFlow.first())
        assertEquals(60, prefs.targetFpsFlow.first())
        assertEquals("MEDIUM", prefs.sceneStyleFlow.first())
        assertEquals("DEFAULT", prefs.activeSkinFlow.first())
        assertEquals("", prefs.unlockedSkinsFlow.first())
        try {
            prefs.setHapticsEnabled(false)
            prefs.setReduceMotion(true)
            prefs.setTargetFps(30)
            prefs.setSceneStyle("FESTIVE")
            prefs.unlockSkin("ALIEN_UFO")
            prefs.unlockSkin("FIGHTER_JET")
            // Unlocking a skin a second time adds nothing: the stored list read below keeps each
            // skin once, in first-unlock order.
            prefs.unlockSkin("ALIEN_UFO")
            prefs.setActiveSkin("FIGHTER_JET")
            // A second instance reads the same store, as the app does after a restart.
            val reread = com.renrolor.game.data.local.datastore.PreferencesDataStore(graph.context)
            assertEquals(false, reread.hapticsEnabledFlow.first())
            assertEquals(true, reread.reduceMotionFlow.first())
            assertEquals(30, reread.targetFpsFlow.first())
            assertEquals("FESTIVE", reread.sceneStyleFlow.first())
            assertEquals("ALIEN_UFO,FIGHTER_JET", reread.unlockedSkinsFlow.first())
            assertEquals("FIGHTER_JET", reread.activeSkinFlow.first())
        } finally {
            // Clears again so later tests start from the defaults.
            clearSettings(graph.context)
        }
    }
}
