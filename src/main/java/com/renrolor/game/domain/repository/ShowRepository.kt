/*
 * Declares observing saved shows, saving one with a Long result, and deleting one.
 */
package com.renrolor.game.domain.repository

import com.renrolor.game.domain.model.SavedShow
import kotlinx.coroutines.flow.Flow

interface ShowRepository {
    fun getSavedShows(): Flow<List<SavedShow>>
    suspend fun saveShow(show: SavedShow): Long
    suspend fun deleteShow(show: SavedShow)
}
