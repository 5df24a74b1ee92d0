package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits an empty string, never null, while no skin has been unlocked.
 */
class PreferencesDataStoreUnlockedSkinsFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { preferences ->
            collector.emit(preferences[PreferencesDataStore.UNLOCKED_SKINS] ?: "")
        }
    }
}
