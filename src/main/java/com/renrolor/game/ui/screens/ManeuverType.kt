/*
 * Enumerates six maneuver kinds, with NONE first at ordinal 0.
 */
package com.renrolor.game.ui.screens

enum class ManeuverType {
    NONE, BARREL_ROLL, LOOP, SPLIT_BREAK, HEART, CROSSOVER
}
