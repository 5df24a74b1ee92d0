package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SceneStyleFlow(
  private val upstream: Flow<Preferences>,
) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    // Emits once per upstream snapshot, repeats included; an absent key yields MEDIUM.
    upstream.collect { preferences ->
      collector.emit(preferences[PreferencesDataStore.SCENE_STYLE] ?: "MEDIUM")
    }
  }
}
