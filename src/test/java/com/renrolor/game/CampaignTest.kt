/*
 * Runs the app under Robolectric and plays the first campaign mission end to end. It gets past the
 * tutorial if one is shown, wins MS001 by driving the scene directly, and checks three results.
 * The stars must be saved, AC001 must be unlocked in the database, and MS002 must start and then
 * show as playable on the map. After the test the first-launch flag is set back, so later tests
 * start at the tutorial again.
 */
package com.renrolor.game

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.renrolor.game.data.local.datastore.PreferencesDataStore
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CampaignTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The settings DataStore outlives the test in this process: later tests expect a first launch. */
    @After
    fun forgetTutorialDone() = runBlocking { PreferencesDataStore(rule.activity.applicationContext).setFirstLaunchDone(false) }

    /**
     * Waits up to 20 s for at least one node with exactly this text.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun firstMissionWonSavesItsStarsChecksAchievementsAndOpensTheNext() {
        // A first launch shows the tutorial with Skip, while a later one goes straight to the
        // menu; either ends the wait.
        rule.waitUntil(20_000) {
            rule.onAllNodesWithText("Skip").fetchSemanticsNodes().isNotEmpty() ||
                rule.onAllNodesWithText("Campaign").fetchSemanticsNodes().isNotEmpty()
        }
        if (rule.onAllNodesWithText("Skip").fetchSemanticsNodes().isNotEmpty()) rule.onNodeWithText("Skip").performClick()
        waitForText("Campaign")
        rule.onNodeWithText("Campaign").performClick()
        waitForText("MS002 · Balloon Hunt")
        // Before any mission is won, MS002 is listed but locked.
        rule.onNodeWithText("MS002 · Balloon Hunt").assertIsNotEnabled()
        rule.onNodeWithText("MS001 · Circle Hunt").performClick()

        // The mission loads its objective; the player fires once and slices ten targets.
        val vm = ViewModelProvider(rule.activity)[GameViewModel::class.java]
        val scene = vm.gameplayScene
        waitForText("Circle Hunt: Destroy 10 targets")
        rule.waitUntil(10_000) { scene.objectiveEvaluator != null && scene.targets.value.isNotEmpty() }
        // One launch of FW001 through the controller, as the player would fire it.
        vm.launchController.launch("FW001", 0f, 7f)
        // Each poll slices the first live target at its own position, so targets fall one per
        // check until ten are destroyed.
        rule.waitUntil(10_000) {
            scene.targets.value.firstOrNull()?.let { scene.registerSwipeSegment(it.x, it.y) }
            scene.targetsDestroyed.value >= 10
        }
        // The mission's 120 s run out.
        scene.update(120f)
        waitForText("🏆 VICTORY!")
        waitForText("Next Mission ▶️ MS002")

        // Its stars are saved and the achievements checked (AC001: first rocket launched).
        rule.waitUntil(10_000) {
            // Polled until the repository reports more than zero stars for MS001.
            runBlocking { vm.missionRepository.getMissionsOneShot() }.first { it.id == "MS001" }.starsEarned > 0
        }
        // Opened read-only from the database file, so the check reads the stored row rather than
        // anything held in the repositories.
        val db = SQLiteDatabase.openDatabase(rule.activity.getDatabasePath("renrolor.db").path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("SELECT isUnlocked FROM achievement_progress WHERE achievementId = ?", arrayOf("AC001")).use {
            it.moveToFirst()
            // isUnlocked is stored as 1 for an unlocked achievement.
            assertEquals(1, it.getInt(0))
        }
        db.close()

        // The next mission opens, and on the map MS002 is now playable.
        rule.onNodeWithText("Next Mission ▶️ MS002").performClick()
        waitForText("Balloon Hunt: Destroy 10 targets · Launch 15 rockets")
        assertEquals("MS002", scene.activeMissionId)
        waitForText("Blue Peony") // the level-2 rocket, locked until a mission was won
        // Pausing and then choosing Save & Exit leads back to the mission map.
        rule.onNodeWithText("⏸️").performClick()
        rule.onNodeWithText("💾 Save & Exit").performClick()
        waitForText("MS002 · Balloon Hunt")
        rule.onNodeWithText("MS002 · Balloon Hunt").assertIsEnabled()
    }
}
