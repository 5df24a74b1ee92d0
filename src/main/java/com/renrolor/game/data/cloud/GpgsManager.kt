/*
 * Keeps a Play Games sign-in flag and saves and loads one named snapshot that holds a JSON-encoded
 * CloudSaveData. The sign-in methods set isSignedIn when the sign-in client's task completes. Save
 * and load check that flag first, then open the snapshot on the IO dispatcher with manual conflict
 * resolution and block on each Play Games task. When an open reports a conflict, resolveConflict
 * decodes both copies and picks one by saveTimestamp. If the cloud copy is newer, it emits a
 * GpgsConflict on conflictFlow and suspends until that event's callback is given a choice.
 */
package com.renrolor.game.data.cloud

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Tasks
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * 谷歌玩游戏快照管理器。
 * 负责在 Google Play Games（GPGS）环境下，登录并执行游戏存档云存盘读写。
 */
@Singleton
class GpgsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Set only from sign-in task listeners and by signOut. The listeners run after the sign-in
     * call has returned, so a save or load started straight after sign-in may still see false and
     * fail.
     */
    private val _isSignedIn = MutableStateFlow(false)
    val isSignedIn: StateFlow<Boolean> = _isSignedIn.asStateFlow()

    /**
     * With no replay, an event reaches only collectors subscribed when it is emitted. The one
     * extra buffer slot lets emit return without waiting for a slow collector.
     */
    private val _conflictFlow = MutableSharedFlow<GpgsConflict>(extraBufferCapacity = 1)
    val conflictFlow: SharedFlow<GpgsConflict> = _conflictFlow.asSharedFlow()

    /**
     * Lets a save that has fields CloudSaveData does not declare still decode, instead of
     * throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    companion object {
        /**
         * Save and load both open this name, so they always work on the same single cloud slot.
         */
        private const val SNAPSHOT_NAME = "renrolor_save"
    }

    /**
     * 尝试免打扰静默登录。
     */
    fun silentSignIn(activity: Activity) {
        try {
            val signInClient = PlayGames.getGamesSignInClient(activity)
            // The && short-circuits, so task.result is read only when the task succeeded. A failed
            // task therefore sets the flag to false instead of throwing.
            signInClient.isAuthenticated().addOnCompleteListener { task ->
                val isAuth = task.isSuccessful && task.result.isAuthenticated
                _isSignedIn.value = isAuth
                Timber.d("GPGS silentSignIn: Success = $isAuth")
            }
        } catch (e: Exception) {
            // Catches only errors thrown while getting the client or attaching the listener. Task
            // failures are handled inside the listener.
            Timber.e(e, "GPGS silentSignIn failed silently")
            _isSignedIn.value = false
        }
    }

    /**
     * 发起显式登录请求，弹窗授权。
     */
    fun explicitSignIn(activity: ComponentActivity) {
        try {
            val signInClient = PlayGames.getGamesSignInClient(activity)
            // signIn may show the Play Games consent UI. The flag is updated the same way as in
            // silentSignIn, once the task completes.
            signInClient.signIn().addOnCompleteListener { task ->
                val isAuth = task.isSuccessful && task.result.isAuthenticated
                _isSignedIn.value = isAuth
                Timber.d("GPGS explicitSignIn: Success = $isAuth")
            }
        } catch (e: Exception) {
            Timber.e(e, "GPGS explicitSignIn failed")
            _isSignedIn.value = false
        }
    }

    /**
     * 执行登出（仅清空本地登录状态）。
     */
    fun signOut() {
        // No Play Games call is made, so a later silentSignIn can set the flag back to true.
        _isSignedIn.value = false
        Timber.d("GPGS signed out locally")
    }

    /**
     * 保存存档快照至谷歌云端。
     */
    suspend fun saveSnapshot(activity: Activity, data: CloudSaveData): Result<Unit> = withContext(Dispatchers.IO) {
        if (!_isSignedIn.value) {
            return@withContext Result.failure(Exception("Not signed in to GPGS"))
        }

        try {
            val snapshotsClient = PlayGames.getSnapshotsClient(activity)
            // true creates the snapshot if it is missing. The manual policy makes open return a
            // conflict to resolve here instead of picking a copy itself.
            val openTask = snapshotsClient.open(
                SNAPSHOT_NAME,
                true,
                SnapshotsClient.RESOLUTION_POLICY_MANUAL
            )
            // Tasks.await blocks the calling thread, hence the IO dispatcher. A failed task
            // throws, and the catch below turns that into Result.failure.
            val openResult = Tasks.await(openTask)

            // The snapshot returned by resolveConflict is the one overwritten below. A null means
            // no conflict object or no resolved data, and the save fails.
            val snapshot = if (openResult.isConflict) {
                resolveConflict(snapshotsClient, openResult)
                    ?: return@withContext Result.failure(Exception("Conflict occurred and remained unresolved during save"))
            } else {
                openResult.data ?: return@withContext Result.failure(Exception("Snapshot open returned null data"))
            }

            // The whole object is encoded and written, so it replaces any earlier contents of the
            // snapshot.
            val dataBytes = json.encodeToString(CloudSaveData.serializer(), data).toByteArray(Charsets.UTF_8)
            snapshot.snapshotContents.writeBytes(dataBytes)

            // For example, version 3 gives the description "RENROLOR Save v3". The played-time
            // field is filled with the save timestamp value.
            val metadataChange = SnapshotMetadataChange.Builder()
                .setDescription("RENROLOR Save v${data.version}")
                .setPlayedTimeMillis(data.saveTimestamp)
                .build()

            // Writes the contents and metadata and releases the snapshot in a single call.
            val commitTask = snapshotsClient.commitAndClose(snapshot, metadataChange)
            Tasks.await(commitTask)

            Timber.d("GPGS saveSnapshot: Committed version ${data.version} successfully")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "GPGS saveSnapshot: Error saving snapshot")
            Result.failure(e)
        }
    }

    /**
     * 从谷歌云端读取快照并转换成模型。
     */
    suspend fun loadSnapshot(activity: Activity): Result<CloudSaveData?> = withContext(Dispatchers.IO) {
        if (!_isSignedIn.value) {
            return@withContext Result.failure(Exception("Not signed in to GPGS"))
        }

        try {
            val snapshotsClient = PlayGames.getSnapshotsClient(activity)
            val openTask = snapshotsClient.open(
                SNAPSHOT_NAME,
                true, // Create if it doesn't exist
                SnapshotsClient.RESOLUTION_POLICY_MANUAL
            )
            val openResult = Tasks.await(openTask)

            val snapshot = if (openResult.isConflict) {
                resolveConflict(snapshotsClient, openResult)
                    ?: return@withContext Result.failure(Exception("Conflict occurred and remained unresolved during load"))
            } else {
                openResult.data ?: return@withContext Result.failure(Exception("Snapshot open returned null data"))
            }

            // The contents are read and the snapshot closed unchanged, so a later open finds it
            // free.
            val bytes = try { snapshot.snapshotContents.readFully() } finally { Tasks.await(snapshotsClient.discardAndClose(snapshot)) }
            // An empty snapshot is what open with create=true yields before any save. Returning
            // success(null) lets callers tell "no save yet" apart from a failure.
            if (bytes.isEmpty()) {
                Timber.d("GPGS loadSnapshot: Snapshot is empty (no previous save)")
                return@withContext Result.success(null)
            }

            val dataStr = bytes.toString(Charsets.UTF_8)
            // Malformed or mismatched JSON throws here and becomes Result.failure through the
            // catch.
            val data = json.decodeFromString(CloudSaveData.serializer(), dataStr)
            Timber.d("GPGS loadSnapshot: Loaded version ${data.version} successfully")
            Result.success(data)
        } catch (e: Exception) {
            Timber.e(e, "GPGS loadSnapshot: Error loading snapshot")
            Result.failure(e)
        }
    }

    /**
     * 处理 GPGS 返回的存档存储冲突（本地快照 vs 云快照）。
     * 
     * - 本地比云端新（Timestamp 大）：自动使用本地快照来解决冲突。
     * - 若云端比本地新：挂起并向前端发射冲突事件，由用户选择。
     * - 若时间戳一致：使用本地的版本。
     */
    private suspend fun resolveConflict(
        client: SnapshotsClient,
        conflict: SnapshotsClient.DataOrConflict<Snapshot>
    ): Snapshot? {
        // A null return makes both callers report an unresolved conflict.
        val gpgsConflict = conflict.conflict ?: return null
        Timber.w("GPGS conflict detected. Local snapshot ID: ${gpgsConflict.snapshot.metadata.snapshotId}, Cloud snapshot ID: ${gpgsConflict.conflictingSnapshot.metadata.snapshotId}")

        val localSnapshot = gpgsConflict.snapshot
        val cloudSnapshot = gpgsConflict.conflictingSnapshot

        // Both copies are read and decoded before resolving. A decode error propagates to the
        // caller's catch, so the conflict is left unresolved.
        val localBytes = localSnapshot.snapshotContents.readFully()
        val cloudBytes = cloudSnapshot.snapshotContents.readFully()

        val localData = if (localBytes.isNotEmpty()) {
            json.decodeFromString(CloudSaveData.serializer(), localBytes.toString(Charsets.UTF_8))
        } else null

        val cloudData = if (cloudBytes.isNotEmpty()) {
            json.decodeFromString(CloudSaveData.serializer(), cloudBytes.toString(Charsets.UTF_8))
        } else null

        // 1. 如果其中一方为空，另一方优先
        if (localData == null && cloudData == null) {
            // Empty copies are ranked here: if both are empty, local wins; if only one is empty,
            // the non-empty copy wins without comparing timestamps.
            return Tasks.await(client.resolveConflict(gpgsConflict.conflictId, localSnapshot)).data
        } else if (localData == null) {
            return Tasks.await(client.resolveConflict(gpgsConflict.conflictId, cloudSnapshot)).data
        } else if (cloudData == null) {
            return Tasks.await(client.resolveConflict(gpgsConflict.conflictId, localSnapshot)).data
        }

        // 2. 比较存盘时间戳
        return when {
            // For example, local 500 against cloud 400 resolves to local with no UI. Local 400
            // against cloud 500 falls through to the user prompt.
            localData.saveTimestamp > cloudData.saveTimestamp -> {
                // 本地更新
                Timber.d("GPGS Conflict auto-resolved: Local data is newer (${localData.saveTimestamp} > ${cloudData.saveTimestamp})")
                Tasks.await(client.resolveConflict(gpgsConflict.conflictId, localSnapshot)).data
            }
            localData.saveTimestamp == cloudData.saveTimestamp -> {
                // 一致，以本地为准
                Timber.d("GPGS Conflict auto-resolved: Timestamps are identical, resolving to local")
                Tasks.await(client.resolveConflict(gpgsConflict.conflictId, localSnapshot)).data
            }
            else -> {
                // 云端更新
                Timber.d("GPGS Conflict: Cloud data is newer (${cloudData.saveTimestamp} > ${localData.saveTimestamp}). Emitting event for UI selection.")
                
                // The callback inside GpgsConflict completes this deferred. Until the UI invokes
                // it, the calling save or load stays suspended and does not return.
                val completable = CompletableDeferred<ResolutionChoice>()
                val conflictEvent = GpgsConflict(localData, cloudData) { choice ->
                    completable.complete(choice)
                }
                _conflictFlow.emit(conflictEvent)

                // 等待 UI 交互返回
                val choice = completable.await()
                // Any choice other than USE_LOCAL selects the cloud snapshot.
                val chosenSnapshot = if (choice == ResolutionChoice.USE_LOCAL) localSnapshot else cloudSnapshot
                Timber.d("GPGS Conflict: Resolved based on user choice: $choice")
                // If resolving reports a further conflict, data is null and the caller returns a
                // failure.
                Tasks.await(client.resolveConflict(gpgsConflict.conflictId, chosenSnapshot)).data
            }
        }
    }
}
