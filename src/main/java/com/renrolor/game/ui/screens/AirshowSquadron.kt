/*
 * Groups a reassignable leader with a read-only wingmen list; id defaults to a random UUID string.
 */
package com.renrolor.game.ui.screens

import java.util.UUID

data class AirshowSquadron(
    val id: String = UUID.randomUUID().toString(),
    var leader: AirshowAircraft,
    val wingmen: List<AirshowAircraft>
)
