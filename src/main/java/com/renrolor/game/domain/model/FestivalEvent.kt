/*
 * Serializable festival record with start and end dates kept as plain strings, a tag, and its shop
 * items.
 */
package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class FestivalEvent(
    val id: String,
    val title: String,
    val startDate: String,
    val endDate: String,
    val tag: String,
    val shopItems: List<FestivalShopItem>
)
