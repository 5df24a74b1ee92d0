/*
 * Tracks mission objective progress from gameplay events: each event method changes a counter,
 * then recomputes every objective as a fraction from 0 to 1 and publishes the list through a
 * StateFlow, in the same order as objectives. Progress starts at all zeros until the first event.
 * An unrecognized objective type always reports 0, so isAllComplete stays false while one is
 * present.
 */
package com.renrolor.game.domain.mission

import com.renrolor.game.domain.model.MissionObjective
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MissionObjectiveEvaluator(
    val objectives: List<MissionObjective>
) {
    private val _objectiveProgress = MutableStateFlow<List<Float>>(objectives.map { 0f })
    val objectiveProgress: StateFlow<List<Float>> = _objectiveProgress.asStateFlow()

    // Internal State Counters
    private var targetsDestroyed = 0
    private var launchCount = 0
    /**
     * Starts at 1, so a REACH_COMBO target of 1 is met by the first event of any kind.
     */
    private var maxCombo = 1
    /**
     * A set, so a repeated color counts once and USE_COLORS measures distinct colors.
     */
    private val colorsUsed = mutableSetOf<String>()
    private val launchTimestamps = mutableListOf<Long>()

    /**
     * Notifies evaluation when a target entity is destroyed.
     */
    fun onDestroyTarget() {
        targetsDestroyed++
        evaluate()
    }

    /**
     * Notifies evaluation when rockets are fired.
     * @param colors Colors of the fired rockets.
     */
    fun onLaunch(colors: List<String>) {
        launchCount++
        colors.forEach { colorsUsed.add(it) }
        
        val now = System.currentTimeMillis()
        // Only launches from the last ten seconds stay, so CHAIN_TIMING counts launches in one
        // window; e.g. target 3 with launches at 0s, 4s and 12s drops the 0s entry and gives 2/3.
        launchTimestamps.add(now)
        // Clean timestamps older than 10 seconds
        launchTimestamps.removeAll { now - it > 10000 }
        
        evaluate()
    }

    /**
     * Notifies evaluation when blooms occur.
     * @param combo Current cascade combo count.
     */
    fun onBloom(combo: Int) {
        if (combo > maxCombo) {
            maxCombo = combo
        }
        evaluate()
    }

    /**
     * Tracks running combo levels.
     */
    fun updateCombo(combo: Int) {
        if (combo > maxCombo) {
            maxCombo = combo
        }
        evaluate()
    }

    private fun evaluate() {
        val currentProgressList = mutableListOf<Float>()
        for (objective in objectives) {
            val progress = when (objective.type) {
                "DESTROY_TARGETS" -> {
                    // A target of zero or less counts as complete; e.g. 3 destroyed against a
                    // target of 4 gives 0.75.
                    if (objective.target > 0f) (targetsDestroyed.toFloat() / objective.target).coerceIn(0f, 1f) else 1f
                }
                "REACH_COMBO" -> {
                    if (objective.target > 0f) (maxCombo.toFloat() / objective.target).coerceIn(0f, 1f) else 1f
                }
                "USE_COLORS" -> {
                    if (objective.target > 0f) (colorsUsed.size.toFloat() / objective.target).coerceIn(0f, 1f) else 1f
                }
                "LAUNCH_COUNT" -> {
                    if (objective.target > 0f) (launchCount.toFloat() / objective.target).coerceIn(0f, 1f) else 1f
                }
                "CHAIN_TIMING" -> {
                    if (objective.target > 0f) (launchTimestamps.size.toFloat() / objective.target).coerceIn(0f, 1f) else 1f
                }
                else -> 0f
            }
            currentProgressList += progress
        }
        _objectiveProgress.value = currentProgressList
    }

    /**
     * Retrieves current percentage of completion.
     */
    fun getProgressList(): List<Float> = _objectiveProgress.value

    /**
     * Returns true if all objectives evaluate to 100%.
     */
    fun isAllComplete(): Boolean {
        val progress = _objectiveProgress.value
        // An empty objective list yields true.
        return progress.all { it >= 1.0f }
    }
}
