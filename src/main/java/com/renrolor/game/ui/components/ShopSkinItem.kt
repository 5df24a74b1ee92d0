/*
 * Describes one shop skin by identifier, display name and cost.
 */
package com.renrolor.game.ui.components

data class ShopSkinItem(
    val id: String,
    val name: String,
    val cost: Int
)
