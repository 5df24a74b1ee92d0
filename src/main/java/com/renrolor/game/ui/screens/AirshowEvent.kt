/*
 * Defines a closed set of timed airshow events; because the class is sealed, a when over
 * AirshowEvent can cover every subclass without an else branch.
 */
package com.renrolor.game.ui.screens

/**
 * Every subclass overrides timestampMillis and forwards it here, so code holding only the base
 * type can read or sort events by it.
 */
sealed class AirshowEvent(open val timestampMillis: Long) {
    data class Launch(
        override val timestampMillis: Long,
        val type: AircraftType,
        val formation: AirshowFormation,
        val smokeColorIndex: Int,
        val targetX: Float,
        val targetY: Float
    ) : AirshowEvent(timestampMillis)

    data class Backdrop(
        override val timestampMillis: Long,
        val backdrop: AirshowBackdrop
    ) : AirshowEvent(timestampMillis)

    data class Stunt(
        override val timestampMillis: Long,
        val maneuver: ManeuverType
    ) : AirshowEvent(timestampMillis)

    data class Flares(
        override val timestampMillis: Long
    ) : AirshowEvent(timestampMillis)

    data class Commentary(
        override val timestampMillis: Long,
        val english: String,
        val hindi: String
    ) : AirshowEvent(timestampMillis)
}
