package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

/** 音效音量更新器。 */
private class SoundVolumeUpdate(
  private val volume: Float,
) : suspend (MutablePreferences) -> Unit {
  override suspend fun invoke(preferences: MutablePreferences) {
    // Stores the volume as given, with no clamping or range check here.
    preferences[PreferencesDataStore.SOUND_VOLUME] = volume
  }
}
