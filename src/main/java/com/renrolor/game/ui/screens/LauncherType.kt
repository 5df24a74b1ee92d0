/*
 * Names the seven launcher skins, in the order LAUNCHER_GRAPHICS follows.
 */
package com.renrolor.game.ui.screens

enum class LauncherType {
    RAILGUN_TURRET, SPACESHIP_PAD, ROBOTIC_TRIPOD,
    ALIEN_UFO, MISSILE_RACK, TERRACOTTA_CONE, FIGHTER_JET
}
