/*
 * Describes one emitter in a tree of emitters: its config, start delay, origin offset, trigger,
 * optional rocket launch and bloom sound, and child nodes.
 */
package com.renrolor.game.engine.particle

import com.renrolor.game.engine.math.Vector3

data class EmitterNode(
    val config: EmitterConfig,
    val startDelay: Float = 0f,
    val originOffset: Vector3 = Vector3(0f, 0f, 0f),
    val triggerType: TriggerType = TriggerType.ON_START,
    val relativeAngleDeviation: Float = 90f,
    val isRocket: Boolean = false,
    val launchSpeed: Float = 0f,
    val bloomSound: String? = null,
    val children: List<EmitterNode> = emptyList()
)
