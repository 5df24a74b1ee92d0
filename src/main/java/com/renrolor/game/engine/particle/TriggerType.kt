package com.renrolor.game.engine.particle

/**
 * Represents when a cluster emitter should trigger a bloom or generate children.
 */
enum class TriggerType {
    /**
     * Spawned by addEmitterNode from the parent's start point.
     */
    ON_START,  // Trigger immediately when the parent is fired
    /**
     * Spawned in update from the parent's final position.
     */
    ON_EXPIRY  // Trigger when the parent's lifetime expires (The chain reaction!)
}
