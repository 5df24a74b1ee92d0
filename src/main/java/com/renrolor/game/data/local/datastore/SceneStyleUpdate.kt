package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

private class SceneStyleUpdate(
  private val style: String,
) : suspend (MutablePreferences) -> Unit {
  override suspend fun invoke(preferences: MutablePreferences) {
    // Stored unchecked; SceneStyleFlow reads back MEDIUM only while this key is absent.
    preferences[PreferencesDataStore.SCENE_STYLE] = style
  }
}
