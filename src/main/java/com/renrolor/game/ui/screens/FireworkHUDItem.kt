package com.renrolor.game.ui.screens

// --- Models ---
data class FireworkHUDItem(val id: String, val name: String, val emoji: String, var customText: String? = null)

/** Label under the rocket icon in the HUD card (8 sp, up to 3 lines): the rocket's name. */
val FireworkHUDItem.shortLabel: String get() = name
