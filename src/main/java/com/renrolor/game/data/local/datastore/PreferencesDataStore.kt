/*
 * Keeps the game's user settings in a single Preferences DataStore file and exposes each one as a
 * read flow plus a suspend setter. Every flow maps the whole preferences snapshot to one value and
 * supplies a fixed default while the key is absent, so nothing is written until a setter runs.
 * Setters each write one key through an atomic edit, after which every flow re-emits, even those
 * whose value did not change. Unlocked skins are stored as a set flattened into one comma-joined
 * string.
 */
package com.renrolor.game.data.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The one settings file of the app, opened once per process. */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "renrolor_settings")

@Singleton
class PreferencesDataStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // These key names are what is stored on disk, so renaming one orphans its saved value and
    // readers fall back to the default.
    companion object {
        val PERFORMANCE_TIER = stringPreferencesKey("performance_tier")
        val SOUND_VOLUME = floatPreferencesKey("sound_volume")
        val MUSIC_VOLUME = floatPreferencesKey("music_volume")
        val HAPTICS_ENABLED = booleanPreferencesKey("haptics_enabled")
        val REDUCE_MOTION = booleanPreferencesKey("reduce_motion")
        val FONT_SIZE = stringPreferencesKey("font_size")
        val FIRST_LAUNCH_DONE = booleanPreferencesKey("first_launch_done")
        val UNLOCKED_SKINS = stringPreferencesKey("unlocked_skins")
        val ACTIVE_SKIN = stringPreferencesKey("active_skin")
        val TARGET_FPS = intPreferencesKey("target_fps")
        val SCENE_STYLE = stringPreferencesKey("scene_style")
    }

    // Yields "MEDIUM" until setPerformanceTier has written a value.
    val performanceTierFlow: Flow<String> = context.dataStore.data
        .map { it[PERFORMANCE_TIER] ?: "MEDIUM" }

    val soundVolumeFlow: Flow<Float> = context.dataStore.data
        .map { it[SOUND_VOLUME] ?: 0.7f }

    val musicVolumeFlow: Flow<Float> = context.dataStore.data
        .map { it[MUSIC_VOLUME] ?: 0.5f }

    val hapticsEnabledFlow: Flow<Boolean> = context.dataStore.data
        .map { it[HAPTICS_ENABLED] ?: true }

    val reduceMotionFlow: Flow<Boolean> = context.dataStore.data
        .map { it[REDUCE_MOTION] ?: false }

    val fontSizeFlow: Flow<String> = context.dataStore.data
        .map { it[FONT_SIZE] ?: "medium" }

    val firstLaunchDoneFlow: Flow<Boolean> = context.dataStore.data
        .map { it[FIRST_LAUNCH_DONE] ?: false }

    // An empty string means no skin is unlocked; readers must split on commas themselves and drop
    // empty pieces, as unlockSkin does.
    val unlockedSkinsFlow: Flow<String> = context.dataStore.data
        .map { it[UNLOCKED_SKINS] ?: "" }

    val activeSkinFlow: Flow<String> = context.dataStore.data
        .map { it[ACTIVE_SKIN] ?: "DEFAULT" }

    val targetFpsFlow: Flow<Int> = context.dataStore.data
        .map { it[TARGET_FPS] ?: 60 }

    val sceneStyleFlow: Flow<String> = context.dataStore.data
        .map { it[SCENE_STYLE] ?: "MEDIUM" }

    suspend fun setPerformanceTier(tier: String) {
        context.dataStore.edit { it[PERFORMANCE_TIER] = tier }
    }

    suspend fun setSoundVolume(volume: Float) {
        context.dataStore.edit { it[SOUND_VOLUME] = volume }
    }

    suspend fun setMusicVolume(volume: Float) {
        context.dataStore.edit { it[MUSIC_VOLUME] = volume }
    }

    suspend fun setHapticsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[HAPTICS_ENABLED] = enabled }
    }

    suspend fun setReduceMotion(enabled: Boolean) {
        context.dataStore.edit { it[REDUCE_MOTION] = enabled }
    }

    suspend fun setFontSize(size: String) {
        context.dataStore.edit { it[FONT_SIZE] = size }
    }

    suspend fun setFirstLaunchDone(done: Boolean) {
        context.dataStore.edit { it[FIRST_LAUNCH_DONE] = done }
    }

    // Unlocked skins are kept as one comma-separated string.
    suspend fun unlockSkin(skinId: String) {
        // The edit block reads and writes in one transaction, so two concurrent unlockSkin calls
        // both land instead of one overwriting the other.
        context.dataStore.edit {
            val current = it[UNLOCKED_SKINS] ?: ""
            // Splitting "" gives one empty piece, which the filter drops; the set discards
            // duplicates and keeps insertion order, so "a,b" plus "a" stays "a,b" and "" plus "x"
            // becomes "x".
            val skins = current.split(",").filter { s -> s.isNotEmpty() }.toMutableSet()
            skins.add(skinId)
            // A skin id containing a comma would be read back as two separate ids.
            it[UNLOCKED_SKINS] = skins.joinToString(",")
        }
    }

    suspend fun setActiveSkin(skinId: String) {
        context.dataStore.edit { it[ACTIVE_SKIN] = skinId }
    }

    suspend fun setTargetFps(fps: Int) {
        context.dataStore.edit { it[TARGET_FPS] = fps }
    }

    suspend fun setSceneStyle(style: String) {
        context.dataStore.edit { it[SCENE_STYLE] = style }
    }
}
