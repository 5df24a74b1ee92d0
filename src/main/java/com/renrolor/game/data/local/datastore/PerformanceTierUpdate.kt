package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

private class PerformanceTierUpdate(
  private val tier: String,
) : suspend (MutablePreferences) -> Unit {
  override suspend fun invoke(preferences: MutablePreferences) {
    // Any string is stored; PerformanceTierFlow falls back to MEDIUM only while this key is
    // absent.
    preferences[PreferencesDataStore.PERFORMANCE_TIER] = tier
  }
}
