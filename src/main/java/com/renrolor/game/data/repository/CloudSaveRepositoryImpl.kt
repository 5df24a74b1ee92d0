/*
 * Forwards cloud save and fetch requests straight to GpgsManager snapshot calls with no logic of
 * its own, so results and failures arrive exactly as the manager reports them.
 */
package com.renrolor.game.data.repository

import android.app.Activity
import com.renrolor.game.data.cloud.CloudSaveData
import com.renrolor.game.data.cloud.GpgsManager
import com.renrolor.game.domain.repository.CloudSaveRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Implementacja repozytorium wykorzystująca Saved Games GPGS.
 */
@Singleton
class CloudSaveRepositoryImpl @Inject constructor(
    private val gpgsManager: GpgsManager
) : CloudSaveRepository {

    override suspend fun saveToCloud(activity: Activity, data: CloudSaveData): Result<Unit> {
        return gpgsManager.saveSnapshot(activity, data)
    }

    /**
     * A successful Result may still carry null data, which is distinct from a failure.
     */
    override suspend fun fetchFromCloud(activity: Activity): Result<CloudSaveData?> {
        return gpgsManager.loadSnapshot(activity)
    }
}
