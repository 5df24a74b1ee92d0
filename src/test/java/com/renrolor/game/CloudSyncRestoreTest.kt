/*
 * Checks the cloud save round trip under Robolectric. Progress written through one Device's
 * repositories is synced through GpgsManager, then read back into a second Device whose database
 * starts empty. All Devices share the one GpgsManager, which signs in silently when the test
 * instance is built, so every Device in a test reads and writes the same cloud save. Each Device
 * has its own in-memory Room database, and close shuts all of them and the activity after each
 * test. The tests also cover a restore with nothing saved, and the refusals when there is no local
 * progress or the player is signed out.
 */
package com.renrolor.game

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renrolor.game.data.cloud.GpgsManager
import com.renrolor.game.data.local.assets.AssetLoader
import com.renrolor.game.data.local.assets.ContentParser
import com.renrolor.game.data.local.database.RenrolorDatabase
import com.renrolor.game.data.repository.AchievementRepositoryImpl
import com.renrolor.game.data.repository.CloudSaveRepositoryImpl
import com.renrolor.game.data.repository.EnvironmentRepositoryImpl
import com.renrolor.game.data.repository.FireworkRepositoryImpl
import com.renrolor.game.data.repository.MissionRepositoryImpl
import com.renrolor.game.data.repository.PlayerProgressRepositoryImpl
import com.renrolor.game.domain.model.PlayerProgress
import com.renrolor.game.domain.usecase.cloud.CheckSignInStatusUseCase
import com.renrolor.game.domain.usecase.cloud.RestoreProgressFromCloudUseCase
import com.renrolor.game.domain.usecase.cloud.SyncProgressToCloudUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloudSyncRestoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** At start the app signs in silently, as MainActivity does, here through the Play Games stand-in. */
    private val app = Robolectric.buildActivity(Activity::class.java).setup()
    /**
     * A getter, so each use reads the controller's activity at that moment rather than a value
     * captured when the field was set.
     */
    private val activity: Activity get() = app.get()
    private val gpgs = GpgsManager(context).apply {
        silentSignIn(activity)
        // Idling the main looper runs whatever silentSignIn posted to it, so its outcome is
        // settled before the first test step asks for the sign-in status.
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Each Device adds its database here as it is built; close depends on this list because Device
     * objects are not kept anywhere else.
     */
    private val databases = mutableListOf<RenrolorDatabase>()

    @After
    fun close() {
        databases.forEach { it.close() }
        // The activity from setup is taken through pause, stop and destroy, after the databases
        // are closed.
        app.pause().stop().destroy()
    }

    /** One device's local save: the app's repositories over a database of its own. */
    private inner class Device {
        /**
         * In-memory, so the rows live only as long as this Device and no two Devices share them; a
         * second Device therefore starts with no progress at all.
         */
        private val db = Room.inMemoryDatabaseBuilder(context, RenrolorDatabase::class.java).build()
            .also { databases += it }
        private val content = ContentParser(AssetLoader(context))
        val progress = PlayerProgressRepositoryImpl(db.playerProgressDao())
        val fireworks = FireworkRepositoryImpl(db.fireworkCollectionDao(), content)
        val environments = EnvironmentRepositoryImpl(db.environmentCollectionDao(), content)
        val missions = MissionRepositoryImpl(db.missionProgressDao(), content)
        val achievements = AchievementRepositoryImpl(db.achievementProgressDao(), content)
        /**
         * Built on the shared gpgs, which is what lets one Device's sync be seen by another
         * Device's restore.
         */
        private val cloud = CloudSaveRepositoryImpl(gpgs)

        /**
         * Blocks on the suspend use case and returns its Result, which the tests read through
         * isSuccess and isFailure.
         */
        fun sync(on: Activity) = runBlocking {
            SyncProgressToCloudUseCase(progress, fireworks, environments, missions, achievements, cloud)(on)
        }

        /**
         * As the tests read it, the Result holds true when a cloud save was applied and false when
         * there was none; getOrNull turns a failure into null.
         */
        fun restore(on: Activity) = runBlocking {
            RestoreProgressFromCloudUseCase(progress, fireworks, environments, missions, achievements, cloud)(on)
        }
    }

    @Test
    fun progressSyncedToCloudIsRestoredOnAnotherDevice() {
        // Sync and restore need a signed-in player, so this first confirms that the silent sign-in
        // took.
        assertTrue(CheckSignInStatusUseCase(gpgs)().value)
        val first = Device()
        runBlocking {
            // Each kind of data is written through its own repository, so the sync has to gather
            // all four for the second device to see them.
            first.progress.savePlayerProgress(PlayerProgress(7, 1200L, 5000L, 9, 150, 40L, 3, 1L))
            first.missions.completeMission("MS001", 3)
            first.fireworks.unlockFirework("FW020")
            first.achievements.unlockAchievement("AC001")
        }
        assertTrue(first.sync(activity).isSuccess)

        val second = Device()
        // Uses assertEquals with true rather than assertTrue, so a failure (null) and a missing
        // save (false) both fail here.
        assertEquals(true, second.restore(activity).getOrNull())
        // The restore closed the snapshot, so the first device can save to it again.
        assertTrue(first.sync(activity).isSuccess)
        runBlocking {
            // The restored progress must equal the saved value as a whole, not just some of its
            // fields.
            assertEquals(PlayerProgress(7, 1200L, 5000L, 9, 150, 40L, 3, 1L), second.progress.getPlayerProgressOneShot())
            assertEquals(3, second.missions.getMissionsOneShot().first { it.id == "MS001" }.starsEarned)
            assertTrue(second.fireworks.getFireworksOneShot().first { it.id == "FW020" }.isUnlocked)
            assertTrue(second.achievements.getAchievementsOneShot().first { it.id == "AC001" }.isUnlocked)
        }
    }

    @Test
    fun restoreWithNoCloudSaveChangesNothing() {
        val device = Device()
        // Repeated so that a restore following one that found nothing also succeeds with false.
        repeat(2) { assertEquals(false, device.restore(activity).getOrNull()) }
        // Nothing was saved locally or in the cloud, so the progress is still null.
        assertEquals(null, runBlocking { device.progress.getPlayerProgressOneShot() })
    }

    @Test
    fun syncRefusedWithoutLocalProgressAndBothRefusedWhenSignedOut() {
        val device = Device()
        // The player is still signed in here; the sync fails because the new database holds no
        // progress.
        assertTrue(device.sync(activity).isFailure)

        // Progress is saved before signing out, so the failures that follow can only come from the
        // sign-out.
        runBlocking { device.progress.savePlayerProgress(PlayerProgress(2, 0L, 0L, 0, 0, 0L, 0, 0L)) }
        // JUnit builds a new test instance for each test, so this sign-out does not reach the
        // other tests' gpgs.
        gpgs.signOut()
        assertFalse(CheckSignInStatusUseCase(gpgs)().value)
        assertTrue(device.sync(activity).isFailure)
        assertTrue(device.restore(activity).isFailure)
    }
}
