/*
 * Turns player progress, a caller-supplied best combo and one-shot snapshots of fireworks,
 * environments and missions into counters, then pairs each counter with a fixed target for twenty
 * achievement IDs. Each pair goes through updateAndCheck, which re-reads the achievement list,
 * ignores unknown or already unlocked IDs, stores progress and unlocks once the target is met. The
 * checks run in sequence, so a failure partway leaves earlier updates in place.
 */
package com.renrolor.game.domain.achievement

import com.renrolor.game.domain.model.PlayerProgress
import com.renrolor.game.domain.repository.AchievementRepository
import com.renrolor.game.domain.repository.EnvironmentRepository
import com.renrolor.game.domain.repository.FireworkRepository
import com.renrolor.game.domain.repository.MissionRepository
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Evaluates game counters (total launches, Firework count, Environment count, Maximum combo,
 * Mission completion, Streak days) and awards achievements.
 */
@Singleton
class AchievementChecker @Inject constructor(
    private val achievementRepository: AchievementRepository,
    private val fireworkRepository: FireworkRepository,
    private val environmentRepository: EnvironmentRepository,
    private val missionRepository: MissionRepository
) {

    /**
     * maxComboReached is taken from the caller, not from progress, so it should be the best combo
     * the caller wants judged.
     */
    suspend fun checkAchievements(progress: PlayerProgress, maxComboReached: Int) {
        try {
            // Retrieve completed states to count milestones
            val fireworks = fireworkRepository.getFireworksOneShot()
            val unlockedFireworks = fireworks.count { it.isUnlocked }

            val environments = environmentRepository.getEnvironmentsOneShot()
            val unlockedEnvironments = environments.count { it.isUnlocked }

            val missions = missionRepository.getMissionsOneShot()
            // Any star counts as completed, while only missions whose ID starts with "MS02" feed
            // the separate completed and three-star counts.
            val completedMissions = missions.count { it.starsEarned > 0 }
            val completedDiwaliMissions = missions.count { it.id.startsWith("MS02") && it.starsEarned > 0 }
            val perfectDiwaliMissions = missions.count { it.id.startsWith("MS02") && it.starsEarned == 3 }

            // Update individual achievement progress and grant unlocks
            updateAndCheck("AC001", progress.totalLaunches.toInt(), 1)
            // Each target is checked on its own: 600 launches unlocks AC003 (500), while AC004 and
            // AC005 just store 600 as progress.
            updateAndCheck("AC002", progress.totalLaunches.toInt(), 100)
            updateAndCheck("AC003", progress.totalLaunches.toInt(), 500)
            updateAndCheck("AC004", progress.totalLaunches.toInt(), 1000)
            updateAndCheck("AC005", progress.totalLaunches.toInt(), 5000)

            updateAndCheck("AC006", unlockedFireworks, 5)
            updateAndCheck("AC007", unlockedFireworks, 10)
            updateAndCheck("AC008", unlockedFireworks, 15)

            updateAndCheck("AC009", unlockedEnvironments, 3)
            updateAndCheck("AC010", unlockedEnvironments, 6)

            // Combo thresholds step up from 10 to 100 and all read the same maxComboReached value.
            updateAndCheck("AC011", maxComboReached, 10)
            updateAndCheck("AC012", maxComboReached, 25)
            updateAndCheck("AC013", maxComboReached, 50)
            updateAndCheck("AC014", maxComboReached, 100)

            updateAndCheck("AC015", completedDiwaliMissions, 5)
            updateAndCheck("AC016", perfectDiwaliMissions, 5)

            updateAndCheck("AC017", completedMissions, 10)
            updateAndCheck("AC018", completedMissions, 25)

            updateAndCheck("AC019", progress.streakDays, 3)
            updateAndCheck("AC020", progress.streakDays, 7)

            Timber.d("AchievementChecker: Checked and updated all achievements.")
        } catch (e: Exception) {
            // Any exception from a repository call lands here and is only logged, so the later
            // achievements are not updated on this run.
            Timber.e(e, "AchievementChecker: Failed to process check.")
        }
    }

    private suspend fun updateAndCheck(achievementId: String, currentProgress: Int, target: Int) {
        // The list is fetched again for every ID, which is twenty reads per check.
        val currentList = achievementRepository.getAchievementsOneShot()
        val achievement = currentList.find { it.id == achievementId } ?: return

        // Once unlocked, the stored progress is frozen because this return skips the update below.
        if (achievement.isUnlocked) return // Already earned, skip

        if (currentProgress >= target) {
            // Progress is written before the unlock; with 12 against a target of 10, the record
            // stores 12 and is then unlocked.
            achievementRepository.updateAchievementProgress(achievementId, currentProgress)
            achievementRepository.unlockAchievement(achievementId)
            Timber.i("Achievement Unlocked! ID: $achievementId ($currentProgress / $target)")
        } else {
            achievementRepository.updateAchievementProgress(achievementId, currentProgress)
        }
    }
}
