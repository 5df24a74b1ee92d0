/*
 * Sealed set of three deco actions: add one light, clear (holding a light list and rangoli flag),
 * toggle rangoli.
 */
package com.renrolor.game.ui.screens

// ─── Festival of Lights Deco ──────────
sealed class DecoAction {
    data class AddLight(val light: PlacedLight) : DecoAction()
    data class Clear(val lights: List<PlacedLight>, val isRangoliOn: Boolean) : DecoAction()
    data class ToggleRangoli(val isOn: Boolean) : DecoAction()
}
