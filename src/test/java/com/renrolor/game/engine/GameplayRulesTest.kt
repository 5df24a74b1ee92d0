/*
 * Drives the game scene, particle system, launcher, emitter factory, audio and haptics of a fresh
 * AppGraph directly, without UI, to check scoring, combo, session end, launch limits, rocket
 * flight and feedback rules. Most tests call resetSession first. They then pick a target with
 * loneTarget and destroy it with a centred FW014 bloom through kill, so expected scores follow
 * from the target's own value. Time moves only through explicit update calls, except in the loop
 * test, which starts the engine and stops it in finally. Saves happen asynchronously, so tests
 * poll with waitFor before reading the database, and tearDown closes the graph.
 */
package com.renrolor.game.engine

import android.media.SoundPool
import android.os.Vibrator
import com.renrolor.game.AppGraph
import com.renrolor.game.audioField
import com.renrolor.game.clearSettings
import com.renrolor.game.engine.core.GameState
import com.renrolor.game.engine.core.GameTarget
import com.renrolor.game.engine.core.ROCKET_BALANCING
import com.renrolor.game.engine.particle.TriggerType
import com.renrolor.game.engine.scene.CrowdReactionSystem
import com.renrolor.game.waitFor
import java.io.File
import kotlin.math.hypot
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameplayRulesTest {
    private val graph = AppGraph()
    /**
     * A getter, so each use reads the graph's current scene.
     */
    private val scene get() = graph.scene

    @After
    fun tearDown() = graph.close()

    /**
     * A target that a Dahlia (FW014, destructive, 1.6 reach) bursting on its centre destroys alone;
     * scene updates spawn targets while there are too few.
     */
    private fun loneTarget(): GameTarget {
        repeat(200) {
            val all = scene.targets.value
            // A target qualifies when every other target's centre lies farther than that other's
            // radius plus 1.6: an other of radius 0.3 at distance 2.0 passes, at 1.8 it fails, and
            // === skips the candidate itself.
            all.firstOrNull { t -> all.all { o -> o === t || hypot(o.x - t.x, o.y - t.y) > o.radius + 1.6f } }
                ?.let { return it }
            // While no target qualifies, 0.05 s of scene time lets targets spawn or move, for up
            // to 200 tries, 10 s in all.
            scene.update(0.05f)
        }
        error("no lone target")
    }

    private fun kill(t: GameTarget) = scene.registerBloom("FW014", t.x, t.y)

    @Test
    fun killsRaiseTheComboThatMultipliesScoreUntilAMissOrTheFourSecondWindowResetsIt() {
        scene.resetSession()
        val a = loneTarget()
        kill(a)
        // A blast on the centre grades PERFECT (x2), at the combo from before the kill.
        assertEquals(a.value * 2, scene.score.value)
        assertEquals(2, scene.combo.value)
        val b = loneTarget()
        kill(b)
        // The second kill runs at combo 2, so its PERFECT x2 doubles again and adds b.value x 4.
        assertEquals(a.value * 2 + b.value * 2 * 2, scene.score.value)
        assertEquals(3, scene.combo.value)

        scene.update(3.9f)
        assertEquals(3, scene.combo.value)
        // 3.9 s keeps the combo; 0.2 s more makes 4.1 s since the last kill, past the four-second
        // window, so it falls back to 1.
        scene.update(0.2f)
        assertEquals(1, scene.combo.value)

        kill(loneTarget())
        assertEquals(2, scene.combo.value)
        val score = scene.score.value
        // A bloom far below the targets hits nothing: the miss resets the combo and adds no score.
        scene.registerBloom("FW014", 0f, -20f)
        assertEquals(1, scene.combo.value)
        assertEquals(score, scene.score.value)
        // Three kills so far: a, b and the one after the reset.
        assertEquals(3, scene.targetsDestroyed.value)
    }

    @Test
    fun aBlastDamagesATargetItCannotDestroyAndTheNextHitDestroysIt() {
        scene.resetSession()
        val t = loneTarget()
        // The Sparkler (precise) deals 1.0 at the core, less than any free-play target's health.
        scene.registerBloom("FW001", t.x, t.y)
        val damaged = scene.targets.value.single { it.id == t.id }
        assertEquals(t.health - 1.0f, damaged.health, 1e-4f)
        // A hit that only damages scores a flat 15 and leaves the combo at 1.
        assertEquals(15, scene.score.value)
        assertEquals(1, scene.combo.value)
        assertEquals(0, scene.targetsDestroyed.value)

        kill(damaged)
        assertTrue(scene.targets.value.none { it.id == t.id })
        assertEquals(1, scene.targetsDestroyed.value)
        // The finishing blast still runs at combo 1, so it adds t.value x 2 on top of the 15.
        assertEquals(15 + t.value * 2, scene.score.value)
    }

    @Test
    fun aWonCampaignMissionEndsWithStarsSavedToProgressAndMission() {
        scene.isCampaignMode = true
        scene.activeMissionId = "MS001"
        // Campaign mode and the mission id are set before the reset, which is what the session
        // starts from.
        scene.resetSession()
        // MS001 (content/missions.json): destroy 10 targets within 120 s.
        waitFor { scene.objectiveEvaluator != null }
        assertEquals(120f, scene.remainingTimeSec.value)
        repeat(10) { kill(loneTarget()) }
        // Meeting the objective alone does not end the session; it runs until the time is spent.
        assertFalse(scene.isSessionFinished.value)

        scene.update(120f)
        assertTrue(scene.isSessionFinished.value)
        assertTrue(scene.isSessionWon.value)
        // Ten kills at combos 1..10 sum to 55: 3 stars from 55 x 110 points, 2 from 55 x 60.
        val score = scene.score.value
        val stars = when {
            // Stars come from the score through the thresholds in the comment above, so the check
            // holds whatever the targets' values are.
            score >= 6050 -> 3
            score >= 3300 -> 2
            else -> 1
        }
        val mission = runBlocking {
            // The mission save is asynchronous, so the test polls until the first mission shows
            // stars.
            waitFor { runBlocking { graph.missions.getMissionsOneShot().first().starsEarned > 0 } }
            graph.missions.getMissionsOneShot().first()
        }
        assertEquals("MS001", mission.id)
        assertEquals("COMPLETED", mission.status)
        assertEquals(stars, mission.starsEarned)
        val progress = runBlocking { graph.playerProgress.getPlayerProgressOneShot()!! }
        assertEquals(stars, progress.totalStars)
        assertEquals(score.toLong(), progress.totalSparkles)
        // Coins are a tenth of the score, rounded down: a score of 6123 gives 612.
        assertEquals(score / 10, progress.totalFestivalCoins)
    }

    @Test
    fun freePlayEndsLostWhenTimeRunsOutBelowTheScoreBar() {
        scene.resetSession()
        // Free play runs for 300 s.
        assertEquals(300f, scene.remainingTimeSec.value)
        kill(loneTarget())
        scene.update(300f)
        assertTrue(scene.isSessionFinished.value)
        assertFalse(scene.isSessionWon.value)
        waitFor { runBlocking { graph.playerProgress.getPlayerProgressOneShot() } != null }
        assertEquals(scene.score.value.toLong(), runBlocking { graph.playerProgress.getPlayerProgressOneShot()!!.totalSparkles })
        // A lost session still banks its sparkles but gives no stars.
        assertEquals(0, runBlocking { graph.playerProgress.getPlayerProgressOneShot()!!.totalStars })
    }

    @Test
    fun launchIsRefusedOnceTheRocketsAmmoIsSpentOrWhileTheDetailsPanelIsOpen() {
        scene.resetSession()
        val uses = ROCKET_BALANCING.getValue("FW014").maxUses
        // Each launch spends one use and puts one rocket in flight.
        repeat(uses) { graph.launcher.launch("FW014", 0f, 6f) }
        assertEquals(0, scene.getRemainingUses("FW014"))
        assertEquals(uses, scene.totalLaunched.value)
        assertEquals(uses, graph.particles.getActiveRocketPositions("FW014").size)

        graph.launcher.launch("FW014", 0f, 6f)
        // With no uses left the launch is refused, and neither the count nor the rockets change.
        assertEquals(uses, scene.totalLaunched.value)
        assertEquals(uses, graph.particles.getActiveRocketPositions("FW014").size)

        scene.setShowDetailsPanel(true)
        // An open details panel refuses launches, even of a rocket that still has uses left.
        graph.launcher.launch("FW002", 0f, 6f)
        assertEquals(uses, scene.totalLaunched.value)
        scene.setShowDetailsPanel(false)
        graph.launcher.launch("FW002", 0f, 6f)
        assertEquals(uses + 1, scene.totalLaunched.value)
        assertEquals(ROCKET_BALANCING.getValue("FW002").maxUses - 1, scene.getRemainingUses("FW002"))

        // A caption wider than the screen flies up the middle.
        graph.launcher.launch("FW_TEXT", 2f, 6f, customText = "HAPPY DIWALI")
        graph.particles.update(0.1f)
        // Launched at x = 2, the caption rocket is at x = 0 after 0.1 s of flight.
        assertEquals(0f, graph.particles.getActiveRocketPositions("FW_TEXT").single().x, 1e-4f)
    }

    @Test
    fun aSwipeSlicesTheTargetItCrossesAndHasThreeChances() {
        scene.resetSession()
        repeat(3) { assertTrue(scene.consumeSwipeChance()) }
        // A fourth chance is refused once three are spent.
        assertFalse(scene.consumeSwipeChance())
        val t = loneTarget()
        // The slice below still lands although all three chances are spent.
        scene.registerSwipeSegment(t.x, t.y)
        assertTrue(scene.targets.value.none { it.id == t.id })
        assertEquals(t.value * 2, scene.score.value)
        assertEquals(2, scene.combo.value)
        // The combo a swipe reaches counts for the combo achievements.
        assertEquals(2, scene.maxComboReached)
    }

    @Test
    fun aFireworkIdBuildsARocketThatFliesToItsTargetAndBurstsIntoParticles() {
        val graphNode = graph.factory.createEmitterGraph("FW002", 6f, 1f)
        assertTrue(graphNode.isRocket)
        // The rocket's flight time equals the third argument, 1 s.
        assertEquals(1f, graphNode.config.duration)
        // The burst is the child that starts when the rocket expires and carries a bloom sound.
        val burst = graphNode.children.single { it.triggerType == TriggerType.ON_EXPIRY && it.bloomSound != null }
        assertEquals("sfx_blast_FW002", burst.bloomSound)
        assertEquals(130, burst.config.burstCount)
        // Campaign mode thins the same graph: bursts halved.
        scene.isCampaignMode = true
        assertEquals(65, graph.factory.createEmitterGraph("FW002", 6f, 1f).children
            .single { it.triggerType == TriggerType.ON_EXPIRY && it.bloomSound != null }.config.burstCount)
        // Set back to free play for the rest of the test.
        scene.isCampaignMode = false
        // A chakri's qualifier may hold '_' itself: the rainbow ring.
        assertEquals("RAINBOW", graph.factory.createEmitterGraph("FW_DIWALI_CHAKRI", 0f, 4.5f, "#FFD54F_COLOR_RING").config.gradientEndColorHex)

        graph.particles.addEmitterNode(graphNode, 0f, 1.5f, 0f, "FW002", 2f, 6f)
        var last = graph.particles.getActiveRocketPositions("FW002").single()
        var frames = 0
        // Records the rocket's position before each 1/60 s frame until it leaves the list; check
        // fails the test once 120 frames, 2 s, pass without the rocket ending.
        while (graph.particles.getActiveRocketPositions("FW002").isNotEmpty()) {
            last = graph.particles.getActiveRocketPositions("FW002").single()
            graph.particles.update(1f / 60f)
            check(++frames < 120)
        }
        // Its last position lies within 0.1 of the target x = 2 and within 0.2 of y = 6 passed to
        // addEmitterNode.
        assertEquals(2f, last.x, 0.1f)
        assertEquals(6f, last.y, 0.2f)
        assertEquals(1, scene.successLaunches)
        graph.particles.update(1f / 60f)
        // One frame after expiry the pool holds at least the 130 burst particles.
        assertTrue(graph.pool.getActiveParticles().size >= 130)
    }

    @Test
    fun aBurstStartsTheChildrenThatStartWithIt() {
        // FW004's bloom bursts with a pink core (#FF007F) that starts with it.
        graph.particles.addEmitterNode(graph.factory.createEmitterGraph("FW004", 6f, 1f), 0f, 1.5f, 0f, "FW004", 0f, 6f)
        // 70 frames at 60 fps is about 1.17 s, past the rocket's 1 s flight, so the burst has
        // fired.
        repeat(70) { graph.particles.update(1f / 60f) }
        // Exact float comparison: some particle's channels must be 1, 0 and 127/255.
        assertTrue(graph.pool.getActiveParticles().any { it.colorR == 1f && it.colorG == 0f && it.colorB == 127 / 255f })
    }

    @Test
    fun theLoopRunsTheSceneInFreePlayButNotInTheMenu() {
        graph.engine.setGameState(GameState.MENU)
        graph.engine.start()
        try {
            // In the menu the loop must not spawn targets, checked after 300 ms of real time.
            Thread.sleep(300)
            assertTrue(scene.targets.value.isEmpty())

            graph.engine.setGameState(GameState.FREE_PLAY)
            // Once the state turns to FREE_PLAY, targets must appear and at least 0.5 s of session
            // time must pass.
            waitFor { scene.targets.value.isNotEmpty() && scene.remainingTimeSec.value < 299.5f }
        } finally {
            // Stopped in finally so the engine never outlives the test.
            graph.engine.stop()
        }
    }

    @Test
    fun theCrowdCheersAsTheComboPassesFiveThenTenAndTheLauncherDetonationIsHeard() {
        // Reads the audio object's private sound pool and loaded-sound map by their field names,
        // the pool wrapped in its Robolectric shadow.
        val soundPool = shadowOf(audioField<SoundPool>(graph.audio, "soundPool"))
        val loaded: Map<String, Int> = audioField(graph.audio, "soundMap")
        val sounds = listOf("sfx_crowd_ooh", "sfx_crowd_aah", "sfx_burst_large_01")
        // Waits up to 60 s for all three sounds to appear in the loaded map.
        waitFor(60_000) { loaded.keys.containsAll(sounds) }
        // A sound counts as played when the pool played its .wav path in the cache directory.
        fun played(name: String) = soundPool.wasPathPlayed(File(graph.context.cacheDir, "$name.wav").absolutePath)
        // Built for its effect on the scene; the object itself is not kept.
        CrowdReactionSystem(scene, graph.audio)
        scene.resetSession()

        while (scene.combo.value < 5) kill(loneTarget())
        waitFor { played("sfx_crowd_ooh") }
        // At combo 5 only the first crowd sound plays; the second waits for combo 10.
        assertFalse(played("sfx_crowd_aah"))
        while (scene.combo.value < 10) kill(loneTarget())
        waitFor { played("sfx_crowd_aah") }

        graph.launcher.detonateLauncher("FW001")
        waitFor { played("sfx_burst_large_01") }
        // The detonation ends the session; its save ends before the test closes the database.
        assertTrue(scene.isSessionFinished.value)
        // Waits for the session save so it finishes before tearDown closes the database.
        waitFor { runBlocking { graph.playerProgress.getPlayerProgressOneShot() } != null }
    }

    @Test
    fun hapticsFollowTheSetting() {
        val vibrator = shadowOf(graph.context.getSystemService(Vibrator::class.java))
        scene.resetSession()
        try {
            runBlocking { graph.preferences.setHapticsEnabled(false) }
            // The haptics object picks up the setting asynchronously, so the test waits for it
            // before launching.
            waitFor { !graph.haptics.hapticsEnabled }
            scene.registerLaunch("FW002")
            // The shadow vibrator's duration stays 0 while haptics are off; a launch with them on
            // records 20 ms.
            assertEquals(0L, vibrator.milliseconds)

            runBlocking { graph.preferences.setHapticsEnabled(true) }
            waitFor { graph.haptics.hapticsEnabled }
            scene.registerLaunch("FW002")
            assertEquals(20L, vibrator.milliseconds)
        } finally {
            // Resets the settings so later tests start with haptics at their default.
            clearSettings(graph.context)
        }
    }
}
