// Local stand-in for com.google.android.gms:play-services-games-v2, which is not served here.
// Snapshots are kept on this device, one file per snapshot name; with one device there is never
// a conflict. An open snapshot is held until it is committed or discarded, and can't be opened
// again before then. Only the members the app calls.
package com.google.android.gms.games

import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotContents
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

class SnapshotsClient internal constructor(private val dir: File) {
    companion object {
        const val RESOLUTION_POLICY_MANUAL = -1

        /** The files of the snapshots open now, on any client. */
        private val held = mutableSetOf<String>()
    }

    class DataOrConflict<T>(val data: T?, val conflict: SnapshotConflict?) {
        val isConflict: Boolean get() = conflict != null
    }

    class SnapshotConflict(val conflictId: String, val snapshot: Snapshot, val conflictingSnapshot: Snapshot)

    /** Opens the named snapshot; one never saved opens empty (it is created when committed). */
    fun open(fileName: String, createIfNotFound: Boolean, conflictPolicy: Int): Task<DataOrConflict<Snapshot>> {
        val file = File(dir, fileName)
        if (!synchronized(held) { held.add(file.path) }) {
            return Tasks.forException(IllegalStateException("Snapshot $fileName is already open"))
        }
        return Tasks.forResult(DataOrConflict(Snapshot(SnapshotMetadata(fileName), SnapshotContents(file)), null))
    }

    /** Writes the snapshot's contents to its file and closes it. */
    fun commitAndClose(snapshot: Snapshot, metadataChange: SnapshotMetadataChange): Task<SnapshotMetadata> {
        dir.mkdirs()
        File(dir, snapshot.metadata.snapshotId).writeBytes(snapshot.snapshotContents.readFully())
        discardAndClose(snapshot)
        return Tasks.forResult(snapshot.metadata)
    }

    /** Closes the snapshot and leaves its file as it was. */
    fun discardAndClose(snapshot: Snapshot): Task<Void?> {
        synchronized(held) { held.remove(File(dir, snapshot.metadata.snapshotId).path) }
        return Tasks.forResult(null)
    }

    fun resolveConflict(conflictId: String, snapshot: Snapshot): Task<DataOrConflict<Snapshot>> =
        Tasks.forResult(DataOrConflict(snapshot, null))
}
