/*
 * Declares saving and fetching one CloudSaveData snapshot, each needing an Activity and reporting
 * failure through Result.
 */
package com.renrolor.game.domain.repository

import android.app.Activity
import com.renrolor.game.data.cloud.CloudSaveData

interface CloudSaveRepository {
    suspend fun saveToCloud(activity: Activity, data: CloudSaveData): Result<Unit>
    suspend fun fetchFromCloud(activity: Activity): Result<CloudSaveData?>
}
