/*
 * Checks that player progress, mission results and achievement progress written through the
 * AppGraph repositories land in the database as expected. Progress keeps one row however often it
 * is saved, and a mission completed twice keeps one row. Achievement rows unlock at their targets
 * and record progress below them. A fixed PlayerProgress value serves as input, and each test
 * works on a fresh graph closed in tearDown.
 */
package com.renrolor.game.data

import com.renrolor.game.AppGraph
import com.renrolor.game.domain.model.PlayerProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersistenceTest {
    private val graph = AppGraph()
    /**
     * Sample progress; its 150 launches sit between the second and third launch achievements'
     * targets.
     */
    private val progress = PlayerProgress(
        level = 3, xp = 120, totalSparkles = 5000, totalStars = 4, totalFestivalCoins = 500,
        totalLaunches = 150, streakDays = 2, lastPlayDate = 1_700_000_000_000
    )

    @After
    fun tearDown() = graph.close()

    @Test
    fun playerProgressIsSavedAndReadBackAsOneRow() = runBlocking {
        // The store starts empty, so nothing is read before the first save.
        assertNull(graph.playerProgress.getPlayerProgressOneShot())
        graph.playerProgress.savePlayerProgress(progress)
        assertEquals(progress, graph.playerProgress.getPlayerProgress().first())

        graph.playerProgress.savePlayerProgress(progress.copy(totalFestivalCoins = 200))
        assertEquals(200, graph.playerProgress.getPlayerProgressOneShot()!!.totalFestivalCoins)
        // Counts rows with a raw query on the IO dispatcher; the second save must replace the row
        // rather than add one.
        val rows = withContext(Dispatchers.IO) { graph.db.query("SELECT * FROM player_progress", null).use { it.count } }
        assertEquals(1, rows)
    }

    @Test
    fun aCompletedMissionKeepsItsStarsInOneRow() = runBlocking {
        graph.missions.completeMission("MS001", 2)
        val missions = graph.missions.getMissionsOneShot()
        // The list holds all 30 content missions, though only one has a stored row, as the last
        // check shows.
        assertEquals(30, missions.size)
        assertEquals("COMPLETED" to 2, missions[0].status to missions[0].starsEarned)
        assertEquals("LOCKED" to 0, missions[1].status to missions[1].starsEarned)

        graph.missions.completeMission("MS001", 3)
        // Completing again with more stars raises the stored count to 3 and still keeps a single
        // row.
        assertEquals(3, graph.missions.getMission("MS001").first()!!.starsEarned)
        assertEquals(1, graph.db.missionProgressDao().getProgressOneShot().size)
    }

    @Test
    fun theCheckerUnlocksAchievementsWhoseTargetIsReachedAndRecordsProgressOnTheRest() = runBlocking {
        graph.achievementChecker.checkAchievements(progress, maxComboReached = 10)
        var byId = graph.achievements.getAchievementsOneShot().associateBy { it.id }
        // 150 launches reach AC001 (1) and AC002 (100), not AC003 (500); a 10x combo reaches AC011.
        assertTrue(byId.getValue("AC001").isUnlocked)
        assertTrue(byId.getValue("AC002").isUnlocked)
        assertTrue(byId.getValue("AC011").isUnlocked)
        assertFalse(byId.getValue("AC003").isUnlocked)
        assertEquals(150, byId.getValue("AC003").currentProgress)

        graph.achievementChecker.checkAchievements(progress.copy(totalLaunches = 600), maxComboReached = 1)
        byId = graph.achievements.getAchievementsOneShot().associateBy { it.id }
        assertTrue(byId.getValue("AC003").isUnlocked)
        // An unlocked achievement keeps the progress that unlocked it.
        assertEquals(150, byId.getValue("AC002").currentProgress)
        // After the checker has run there is one row per achievement, and the content defines 20.
        assertEquals(20, graph.db.achievementProgressDao().getProgressOneShot().size)
    }
}
