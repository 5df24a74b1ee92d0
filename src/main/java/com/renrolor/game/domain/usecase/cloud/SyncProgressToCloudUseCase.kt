/*
 * Builds a cloud snapshot of the player's local progress and uploads it through the cloud save
 * repository. A single call reads each local repository once, fetches the current cloud save to
 * pick the next version number, and maps the local data into one CloudSaveData. Only unlocked or
 * completed items are kept, reduced to their ids. Any thrown exception, or missing local progress,
 * comes back as a failed Result instead of propagating.
 */
package com.renrolor.game.domain.usecase.cloud

import android.app.Activity

import com.renrolor.game.data.cloud.CloudSaveData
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

class SyncProgressToCloudUseCase @Inject constructor(
    private val playerProgressRepository: PlayerProgressRepository,
    private val fireworkRepository: FireworkRepository,
    private val environmentRepository: EnvironmentRepository,
    private val missionRepository: MissionRepository,
    private val achievementRepository: AchievementRepository,
    private val cloudSaveRepository: CloudSaveRepository
) {
    /**
     * Runs on the IO dispatcher, and the Activity is passed through to both cloud calls.
     */
    suspend operator fun invoke(activity: Activity): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // If there is no local progress, this returns a failure before any other repository or
            // the cloud is touched.
            val progress = playerProgressRepository.getPlayerProgressOneShot()
                ?: return@withContext Result.failure(Exception("No local player progress found to sync"))

            val fireworks = fireworkRepository.getFireworksOneShot()
            val environments = environmentRepository.getEnvironmentsOneShot()
            val missions = missionRepository.getMissionsOneShot()
            val achievements = achievementRepository.getAchievementsOneShot()

            // Retrieve current cloud save to get the existing version
            val currentCloudRes = cloudSaveRepository.fetchFromCloud(activity)
            // A failed fetch counts the same as having no cloud save, so the version starts at 1.
            val currentCloudData = currentCloudRes.getOrNull()
            // For example, a cloud save at version 4 gives 5.
            val nextVersion = (currentCloudData?.version ?: 0) + 1

            // Map local models to CloudSaveData
            val syncData = CloudSaveData(
                version = nextVersion,
                saveTimestamp = System.currentTimeMillis(),
                playerLevel = progress.level,
                xp = progress.xp,
                totalSparkles = progress.totalSparkles,
                totalStars = progress.totalStars,
                totalFestivalCoins = progress.totalFestivalCoins,
                totalLaunches = progress.totalLaunches,
                streakDays = progress.streakDays,
                lastPlayDate = progress.lastPlayDate,
                unlockedFireworkIds = fireworks.filter { it.isUnlocked }.map { it.id },
                unlockedEnvironmentIds = environments.filter { it.isUnlocked }.map { it.id },
                completedMissionIds = missions.filter { it.status == "COMPLETED" }.map { it.id },
                missionBestStars = missions.filter { it.status == "COMPLETED" }
                    .associate { it.id to it.starsEarned },
                unlockedAchievementIds = achievements.filter { it.isUnlocked }.map { it.id }
            )

            Timber.d("Syncing local progress to cloud: version=${nextVersion}, level=${progress.level}")

            // The upload's own Result is returned unchanged as the result of this call.
            cloudSaveRepository.saveToCloud(activity, syncData)
        } catch (e: Exception) {
            Timber.e(e, "Error during progress sync to cloud")
            Result.failure(e)
        }
    }
}
