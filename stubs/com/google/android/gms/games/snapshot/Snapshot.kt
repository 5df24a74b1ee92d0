// Local stand-in for com.google.android.gms:play-services-games-v2, which is not served here.
// The snapshot types the app uses; contents are read from the snapshot's file on this device
// when opened and held in memory until SnapshotsClient.commitAndClose writes them back.
package com.google.android.gms.games.snapshot

import java.io.File

class Snapshot(val metadata: SnapshotMetadata, val snapshotContents: SnapshotContents)

class SnapshotMetadata(val snapshotId: String)

class SnapshotContents(file: File) {
    private var bytes: ByteArray = if (file.exists()) file.readBytes() else ByteArray(0)

    fun readFully(): ByteArray = bytes

    fun writeBytes(content: ByteArray): Boolean {
        bytes = content
        return true
    }
}

class SnapshotMetadataChange private constructor(val description: String?, val playedTimeMillis: Long) {
    class Builder {
        private var description: String? = null
        private var playedTimeMillis = -1L

        fun setDescription(description: String) = apply { this.description = description }

        fun setPlayedTimeMillis(playedTimeMillis: Long) = apply { this.playedTimeMillis = playedTimeMillis }

        fun build() = SnapshotMetadataChange(description, playedTimeMillis)
    }
}
