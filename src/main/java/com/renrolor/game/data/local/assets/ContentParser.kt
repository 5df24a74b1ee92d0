/*
 * Loads five JSON content files through AssetLoader, decodes each into a list of model
 * definitions, and keeps each decoded list in memory for later calls. Every parse method takes the
 * same mutex and checks its own cache field. If the field is empty, it reads its file, decodes it
 * inside mapCatching and stores the list before returning it. Because one lock guards all five
 * caches, a slow load of one file delays calls for the others. Concurrent first calls for the same
 * file read it only once when the first read succeeds.
 */
package com.renrolor.game.data.local.assets

import com.renrolor.game.domain.model.AchievementDefinition
import com.renrolor.game.domain.model.EnvironmentDefinition
import com.renrolor.game.domain.model.FestivalEvent
import com.renrolor.game.domain.model.FireworkDefinition
import com.renrolor.game.domain.model.MissionDefinition
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Handles parsing and caching of game content from JSON assets.
 */
@Singleton
class ContentParser @Inject constructor(
    private val assetLoader: AssetLoader
) {
    /**
     * Unknown keys in the asset JSON are skipped rather than failing the decode. With
     * coerceInputValues, a null or unknown enum value for a field that has a default falls back to
     * that default.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * A single lock shared by all five methods, so no two cache check-then-load sequences
     * interleave.
     */
    private val mutex = Mutex()
    /**
     * Null means not yet loaded successfully. A failed load leaves it null, so the next call reads
     * the file again.
     */
    private var cachedFireworks: List<FireworkDefinition>? = null
    private var cachedEnvironments: List<EnvironmentDefinition>? = null
    private var cachedMissions: List<MissionDefinition>? = null
    private var cachedAchievements: List<AchievementDefinition>? = null
    private var cachedFestivals: List<FestivalEvent>? = null

    suspend fun parseFireworks(): Result<List<FireworkDefinition>> = mutex.withLock {
        // return@withLock exits the locked block with the cached list and skips the asset read.
        cachedFireworks?.let { return@withLock Result.success(it) }
        
        // A failed read passes through as a failure, and a decode exception is caught by
        // mapCatching and returned as a failure instead of being thrown.
        assetLoader.loadAssetAsString("content/fireworks.json").mapCatching { jsonStr ->
            val list = json.decodeFromString<List<FireworkDefinition>>(
                ListSerializer(FireworkDefinition.serializer()),
                jsonStr
            )
            // The cache is written only after a successful decode, while the lock is still held.
            cachedFireworks = list
            list
        }
    }

    /**
     * Same lock, cache and failure handling as parseFireworks.
     */
    suspend fun parseEnvironments(): Result<List<EnvironmentDefinition>> = mutex.withLock {
        cachedEnvironments?.let { return@withLock Result.success(it) }

        assetLoader.loadAssetAsString("content/environments.json").mapCatching { jsonStr ->
            val list = json.decodeFromString<List<EnvironmentDefinition>>(
                ListSerializer(EnvironmentDefinition.serializer()),
                jsonStr
            )
            cachedEnvironments = list
            list
        }
    }

    suspend fun parseMissions(): Result<List<MissionDefinition>> = mutex.withLock {
        cachedMissions?.let { return@withLock Result.success(it) }

        assetLoader.loadAssetAsString("content/missions.json").mapCatching { jsonStr ->
            val list = json.decodeFromString<List<MissionDefinition>>(
                ListSerializer(MissionDefinition.serializer()),
                jsonStr
            )
            cachedMissions = list
            list
        }
    }

    suspend fun parseAchievements(): Result<List<AchievementDefinition>> = mutex.withLock {
        cachedAchievements?.let { return@withLock Result.success(it) }

        assetLoader.loadAssetAsString("content/achievements.json").mapCatching { jsonStr ->
            val list = json.decodeFromString<List<AchievementDefinition>>(
                ListSerializer(AchievementDefinition.serializer()),
                jsonStr
            )
            cachedAchievements = list
            list
        }
    }

    suspend fun parseFestivals(): Result<List<FestivalEvent>> = mutex.withLock {
        cachedFestivals?.let { return@withLock Result.success(it) }

        assetLoader.loadAssetAsString("content/festivals.json").mapCatching { jsonStr ->
            val list = json.decodeFromString<List<FestivalEvent>>(
                ListSerializer(FestivalEvent.serializer()),
                jsonStr
            )
            // As in the other methods, a later call returns this stored list without reading
            // festivals.json again.
            cachedFestivals = list
            list
        }
    }
}
