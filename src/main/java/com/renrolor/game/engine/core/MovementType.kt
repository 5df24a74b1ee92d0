/*
 * Chooses how updateTargets moves a target and how its starting velocity is set.
 */
package com.renrolor.game.engine.core

enum class MovementType {
    HORIZONTAL,
    VERTICAL,
    DIAGONAL,
    CURVED,
    RANDOM,
    ZIG_ZAG
}
