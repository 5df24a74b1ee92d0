/*
 * Fetches a CloudSaveData snapshot through CloudSaveRepository on the IO dispatcher and writes it
 * into the local repositories: player progress first, then firework, environment, mission and
 * achievement unlocks. Returns success(true) once every write finishes, success(false) when the
 * fetch succeeds without a snapshot, and failure for any exception from the fetch or a write.
 * Writes run one after another with no rollback, so a failure partway leaves the earlier writes in
 * place.
 */
package com.renrolor.game.domain.usecase.cloud

import android.app.Activity
import com.renrolor.game.domain.model.PlayerProgress
import com.renrolor.game.domain.repository.AchievementRepository
import com.renrolor.game.domain.repository.CloudSaveRepository
import com.renrolor.game.domain.repository.EnvironmentRepository
import com.renrolor.game.domain.repository.FireworkRepository
import com.renrolor.game.domain.repository.MissionRepository
import com.renrolor.game.domain.repository.PlayerProgressRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class RestoreProgressFromCloudUseCase @Inject constructor(
    private val playerProgressRepository: PlayerProgressRepository,
    private val fireworkRepository: FireworkRepository,
    private val environmentRepository: EnvironmentRepository,
    private val missionRepository: MissionRepository,
    private val achievementRepository: AchievementRepository,
    private val cloudSaveRepository: CloudSaveRepository
) {
    /**
     * The Activity is only handed on to the cloud fetch; the whole body, including every
     * repository write, runs on Dispatchers.IO.
     */
    suspend operator fun invoke(activity: Activity): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val cloudDataResult = cloudSaveRepository.fetchFromCloud(activity)
            // A failed fetch throws here, so it ends up as a failure rather than success(false).
            val cloudData = cloudDataResult.getOrThrow()

            // Returns false before any local write, so callers can tell an empty cloud from a
            // finished restore.
            if (cloudData == null) {
                Timber.d("Restore progress: No cloud data found to restore.")
                return@withContext Result.success(false)
            }

            Timber.d("Restoring progress from cloud: version=${cloudData.version}, level=${cloudData.playerLevel}")

            // 1. Restore PlayerProgress
            val restoredProgress = PlayerProgress(
                level = cloudData.playerLevel,
                xp = cloudData.xp,
                totalSparkles = cloudData.totalSparkles,
                totalStars = cloudData.totalStars,
                totalFestivalCoins = cloudData.totalFestivalCoins,
                totalLaunches = cloudData.totalLaunches,
                streakDays = cloudData.streakDays,
                lastPlayDate = cloudData.lastPlayDate
            )
            // The record is built only from cloud fields, so no local value is merged in before it
            // is saved.
            playerProgressRepository.savePlayerProgress(restoredProgress)

            // 2. Sync Unlocked Fireworks
            cloudData.unlockedFireworkIds.forEach { fwId ->
                fireworkRepository.unlockFirework(fwId)
            }

            // 3. Sync Unlocked Environments
            cloudData.unlockedEnvironmentIds.forEach { envId ->
                environmentRepository.unlockEnvironment(envId)
            }

            // 4. Sync Completed Missions
            cloudData.completedMissionIds.forEach { missionId ->
                val stars = cloudData.missionBestStars[missionId] ?: 1
                // A completed mission with no missionBestStars entry gets 1 star; for ids [m1, m2]
                // with stars {m1=3}, m1 completes with 3 and m2 with 1.
                missionRepository.completeMission(missionId, stars)
            }

            // 5. Sync Unlocked Achievements
            cloudData.unlockedAchievementIds.forEach { achId ->
                achievementRepository.unlockAchievement(achId)
            }

            Timber.d("Cloud restore completed successfully.")
            // Reached only after every loop has run without throwing.
            Result.success(true)
        } catch (e: Exception) {
            Timber.e(e, "Error restoring progress from cloud")
            // Exceptions from any step, including the rethrown fetch failure, are logged and
            // returned as a failure instead of being thrown to the caller.
            Result.failure(e)
        }
    }
}
