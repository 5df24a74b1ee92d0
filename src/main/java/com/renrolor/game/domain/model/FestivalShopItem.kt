package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

/**
 * A launcher skin sold during a festival; price is in festival coins.
 */
@Serializable
data class FestivalShopItem(
    val id: String,
    val name: String,
    val price: Int
)
