package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

private class ReduceMotionUpdate(
  private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
  override suspend fun invoke(preferences: MutablePreferences) {
    // Always writes the key, so false is stored rather than the key being removed.
    preferences[PreferencesDataStore.REDUCE_MOTION] = enabled
  }
}
