package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TargetFpsFlow(
  private val upstream: Flow<Preferences>,
) : Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) {
    // Emits once per upstream snapshot, repeats included; an unset key yields 60.
    upstream.collect { preferences ->
      collector.emit(preferences[PreferencesDataStore.TARGET_FPS] ?: 60)
    }
  }
}
