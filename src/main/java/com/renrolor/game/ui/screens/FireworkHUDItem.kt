package com.renrolor.game.ui.screens

// --- Models ---
data class FireworkHUDItem(val id: String, val name: String, val emoji: String, var customText: String? = null)
