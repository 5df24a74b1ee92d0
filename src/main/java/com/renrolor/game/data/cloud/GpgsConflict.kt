/*
 * Pairs a local and a cloud save with a callback that receives the chosen side.
 */
package com.renrolor.game.data.cloud

data class GpgsConflict(
    val localData: CloudSaveData,
    val cloudData: CloudSaveData,
    val resolve: (ResolutionChoice) -> Unit
)
