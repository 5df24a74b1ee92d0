/*
 * Animates the timeline's lazy list to its final entry and does nothing when the timeline is
 * empty.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun scrollToLastItem(
    timelineList: SnapshotStateList<FireworkHUDItem>,
    listState: LazyListState
) {
    // Without this guard, an empty list would scroll to index -1.
    if (timelineList.isNotEmpty()) {
        listState.animateScrollToItem(timelineList.size - 1)
    }
}
