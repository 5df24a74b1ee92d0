package com.renrolor.game.domain.model

import kotlinx.serialization.Serializable

/**
 * A saved show with its data as JSON.
 */
@Serializable
data class SavedShow(
    val id: Long = 0,
    val name: String,
    val showDataJson: String,
    val createdAt: Long,
    val durationMs: Long
)
