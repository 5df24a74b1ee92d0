/*
 * Enumerates three airshow modes: presets, manual control and a sequencer.
 */
package com.renrolor.game.ui.screens

enum class AirshowMode {
    PRESETS,
    MANUAL,
    SEQUENCER
}
