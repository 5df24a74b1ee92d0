package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

private class TargetFpsUpdate(
  private val fps: Int,
) : suspend (MutablePreferences) -> Unit {
  override suspend fun invoke(preferences: MutablePreferences) {
    // Stored unchecked; TargetFpsFlow yields 60 only while this key is unset.
    preferences[PreferencesDataStore.TARGET_FPS] = fps
  }
}
