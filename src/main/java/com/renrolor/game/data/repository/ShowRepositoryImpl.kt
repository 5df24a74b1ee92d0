/*
 * Stores and lists saved shows through SavedShowDao, copying each Room entity field by field into
 * a SavedShow and back. The list is a Flow that re-maps the whole list on every emission.
 */
package com.renrolor.game.data.repository

import com.renrolor.game.data.local.database.dao.SavedShowDao
import com.renrolor.game.data.local.database.entity.SavedShowEntity
import com.renrolor.game.domain.model.SavedShow
import com.renrolor.game.domain.repository.ShowRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Implementacja repozytorium pokazów na Room.
 * Rzutująca encje bazodanowe na modele domenowe czystego JVM.
 */
@Singleton
class ShowRepositoryImpl @Inject constructor(
    private val savedShowDao: SavedShowDao
) : ShowRepository {

    override fun getSavedShows(): Flow<List<SavedShow>> {
        return savedShowDao.getShowsFlow().map { entities ->
            entities.map { entity ->
                SavedShow(
                    id = entity.id,
                    name = entity.name,
                    showDataJson = entity.showDataJson,
                    createdAt = entity.createdAt,
                    durationMs = entity.durationMs
                )
            }
        }
    }

    /**
     * A createdAt of 0L marks an unset time and is replaced by the clock, so a new show with
     * createdAt 0 is stored with the current millis, while any other value is kept. Returns
     * whatever insertShow returns.
     */
    override suspend fun saveShow(show: SavedShow): Long {
        val entity = SavedShowEntity(
            id = show.id,
            name = show.name,
            showDataJson = show.showDataJson,
            createdAt = if (show.createdAt == 0L) System.currentTimeMillis() else show.createdAt,
            durationMs = show.durationMs
        )
        return savedShowDao.insertShow(entity)
    }

    override suspend fun deleteShow(show: SavedShow) {
        // Unlike saveShow, createdAt is copied as is here, with no 0L replacement.
        val entity = SavedShowEntity(
            id = show.id,
            name = show.name,
            showDataJson = show.showDataJson,
            createdAt = show.createdAt,
            durationMs = show.durationMs
        )
        savedShowDao.deleteShow(entity)
    }
}
