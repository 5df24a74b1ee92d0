/*
 * Holds the changing state of one airshow aircraft: position and depth, velocity, heading, roll
 * and pitch, maneuver progress and loop geometry, vapor and formation flags, plus fixed smoke and
 * formation settings.
 */
package com.renrolor.game.ui.screens

import androidx.compose.ui.geometry.Offset

/**
 * The default id adds a random 0 to 100000 to the current millisecond clock; as a data class,
 * equality and copy include every mutable field.
 */
data class AirshowAircraft(
    val id: Long = System.currentTimeMillis() + (0..100000).random(),
    val type: AircraftType,
    var x: Float, var y: Float, var z: Float = 1f, 
    var vx: Float, var vy: Float, var heading: Float = 90f, 
    var roll: Float = 0f, var pitch: Float = 0f, val smokeColorIndex: Int = 0,
    var isManeuvering: Boolean = false, var maneuverType: ManeuverType = ManeuverType.NONE,
    var maneuverProgress: Float = 0f,
    var loopCenter: Offset = Offset.Zero, var loopRadius: Float = 0f,
    var initialY: Float = 0f,
    // --- State for Vapor Lines ---
    var vaporProgress: Float = 0f,
    var inFormation: Boolean = true,
    var stuntCenter: Offset = Offset.Zero,
    // --- Formation Offset ---
    val formationOffset: Offset = Offset.Zero 
)
