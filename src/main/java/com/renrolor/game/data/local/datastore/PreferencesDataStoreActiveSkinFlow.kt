package com.renrolor.game.data.local.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Falls back to "DEFAULT" until an active skin has been stored.
 */
class PreferencesDataStoreActiveSkinFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { preferences ->
            collector.emit(preferences[PreferencesDataStore.ACTIVE_SKIN] ?: "DEFAULT")
        }
    }
}
