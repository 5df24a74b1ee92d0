/*
 * Gives each fog level an overlay alpha, from 0 for none up to 0.20.
 */
package com.renrolor.game.ui.simulator

enum class FogLevel(val label: String, val overlayAlpha: Float) {
    NONE("None", 0f),
    LIGHT("Light", 0.07f),
    HEAVY("Heavy", 0.20f)
}
