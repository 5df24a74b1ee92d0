package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.MutablePreferences

class PreferencesDataStoreUnlockSkinBlock(private val skinId: String) {
    // Unlocked skins are stored as one comma-separated string.
    suspend operator fun invoke(preferences: MutablePreferences) {
        val current = preferences[PreferencesDataStore.UNLOCKED_SKINS] ?: ""
        val unlocked = current.split(",")
        // Matches whole comma-separated entries, so repeated unlocks change nothing; the first id
        // goes in without a leading comma.
        if (!unlocked.contains(skinId)) {
            preferences[PreferencesDataStore.UNLOCKED_SKINS] =
                if (current.isEmpty()) skinId else "$current,$skinId"
        }
    }
}
