package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

/** 音乐音量更新器。 */
private class MusicVolumeUpdate(
  private val volume: Float,
) : suspend (MutablePreferences) -> Unit {
  /**
   * Stores the volume as given, with no clamping or range check here.
   */
  override suspend fun invoke(preferences: MutablePreferences) {
    preferences[PreferencesDataStore.MUSIC_VOLUME] = volume
  }
}
