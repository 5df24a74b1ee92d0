package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PerformanceTierFlow(
  private val upstream: Flow<Preferences>,
) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    // Emits once per upstream snapshot, even when the tier is unchanged; an absent key yields
    // MEDIUM.
    upstream.collect { preferences ->
      collector.emit(preferences[PreferencesDataStore.PERFORMANCE_TIER] ?: "MEDIUM")
    }
  }
}
