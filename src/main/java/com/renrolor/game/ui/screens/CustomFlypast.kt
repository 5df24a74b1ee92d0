/*
 * Bundles one flypast choice: aircraft type, formation and a stunt that may be null.
 */
package com.renrolor.game.ui.screens

data class CustomFlypast(val type: AircraftType, val formation: AirshowFormation, val stunt: ManeuverType?)
