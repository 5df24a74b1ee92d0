/*
 * Deletes the timeline entry at the index captured when the action was built; a list that shrank
 * since may make that index stale.
 */
package com.renrolor.game.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RemoveTimelineItem(
    private val timelineList: SnapshotStateList<FireworkHUDItem>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        timelineList.removeAt(index)
    }
}
