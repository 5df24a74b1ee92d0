/*
 * Plays a floating score's animation to its end, then removes that score event from the shared
 * list.
 */
package com.renrolor.game.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.renrolor.game.engine.core.GameplayScene

internal suspend fun animateScoreAndRemove(
    anim: Animatable<Float, AnimationVector1D>,
    floatingScores: SnapshotStateList<GameplayScene.BloomEvent>,
    scoreEvent: GameplayScene.BloomEvent,
) {
    // Runs linearly to 1f over 1200 ms; if the coroutine is cancelled here, the removal below
    // never runs.
    anim.animateTo(1f, animationSpec = tween(1200, easing = LinearEasing))
    floatingScores.remove(scoreEvent)
}
