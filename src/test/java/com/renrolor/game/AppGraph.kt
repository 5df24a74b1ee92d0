/*
 * Builds the app's object graph by hand for tests, creating each member lazily on first access. A
 * test builds only the parts it touches, and each part has one instance within one AppGraph.
 * Members reach each other through these lazies, so reading engine builds the database,
 * repositories, scene, audio and particle parts it needs. close() closes the database only if
 * something opened it. The top-level helpers clear the settings store, read private audio fields
 * by reflection, and poll for a condition.
 */
package com.renrolor.game

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.renrolor.game.core.di.ContentModule
import com.renrolor.game.core.di.DatabaseModule
import com.renrolor.game.data.local.datastore.PreferencesDataStore
import com.renrolor.game.data.repository.AchievementRepositoryImpl
import com.renrolor.game.data.repository.EnvironmentRepositoryImpl
import com.renrolor.game.data.repository.FireworkRepositoryImpl
import com.renrolor.game.data.repository.MissionRepositoryImpl
import com.renrolor.game.data.repository.PlayerProgressRepositoryImpl
import com.renrolor.game.domain.achievement.AchievementChecker
import com.renrolor.game.engine.audio.AudioEngineImpl
import com.renrolor.game.engine.core.GameEngine
import com.renrolor.game.engine.core.GameplayScene
import com.renrolor.game.engine.input.HapticManager
import com.renrolor.game.engine.input.InputEngineImpl
import com.renrolor.game.engine.input.LaunchController
import com.renrolor.game.engine.particle.FireworkFactory
import com.renrolor.game.engine.particle.ParticleEngineImpl
import com.renrolor.game.engine.particle.ParticlePool
import com.renrolor.game.engine.particle.ParticleSystem
import com.renrolor.game.engine.renderer.ScreenShake
import kotlinx.coroutines.runBlocking

/**
 * The app's singletons, built as its Hilt modules (core/di) and @Inject constructors build them.
 */
class AppGraph(val context: Context = ApplicationProvider.getApplicationContext()) {
    /**
     * Held as a Lazy object, not only delegated, so close() can ask isInitialized without creating
     * the database.
     */
    private val database = lazy { DatabaseModule.provideDatabase(context) }
    val db by database
    val contentParser by lazy { ContentModule.provideContentParser(ContentModule.provideAssetLoader(context)) }
    val preferences by lazy { PreferencesDataStore(context) }
    val playerProgress by lazy { PlayerProgressRepositoryImpl(DatabaseModule.providePlayerProgressDao(db)) }
    val missions by lazy { MissionRepositoryImpl(DatabaseModule.provideMissionProgressDao(db), contentParser) }
    val achievements by lazy { AchievementRepositoryImpl(DatabaseModule.provideAchievementProgressDao(db), contentParser) }
    /**
     * The firework and environment repositories are built here only for the checker and cannot be
     * reached from the graph.
     */
    val achievementChecker by lazy {
        AchievementChecker(
            achievements,
            FireworkRepositoryImpl(DatabaseModule.provideFireworkCollectionDao(db), contentParser),
            EnvironmentRepositoryImpl(DatabaseModule.provideEnvironmentCollectionDao(db), contentParser),
            missions
        )
    }
    val haptics by lazy { HapticManager(context, preferences) }
    val scene by lazy { GameplayScene(playerProgress, achievements, missions, achievementChecker, haptics, ScreenShake()) }
    /**
     * The scene is passed as a lambda, so audio reaches it only when it calls the lambda.
     */
    val audio by lazy { AudioEngineImpl(context) { scene } }
    val pool by lazy { ParticlePool() }
    val particles by lazy { ParticleSystem(pool, audio, scene) }
    val factory by lazy { FireworkFactory(scene) }
    val launcher by lazy { LaunchController(context, particles, factory, audio, scene) }
    /**
     * The engine gets its own InputEngineImpl and a ParticleEngineImpl wrapping the shared pool
     * and particles, so engine and particles work on the same pool.
     */
    val engine by lazy { GameEngine(ParticleEngineImpl(pool, particles), audio, InputEngineImpl(), playerProgress, scene) }

    fun close() {
        if (database.isInitialized()) db.close()
    }
}

/**
 * Empties the app's settings store. The store is opened once per process and so outlives a test in
 * the test JVM; a test that writes settings clears them again.
 */
fun clearSettings(context: Context) = runBlocking {
    // Reaches the private top-level getDataStore by reflection. Since it is static, invoke takes
    // null as the target and the context as its only argument.
    val dataStore = Class.forName("com.renrolor.game.data.local.datastore.PreferencesDataStoreKt")
        .getDeclaredMethod("getDataStore", Context::class.java).apply { isAccessible = true }
        .invoke(null, context)
    @Suppress("UNCHECKED_CAST")
    (dataStore as DataStore<Preferences>).edit { it.clear() }
}

/** A private field of the audio engine, such as its SoundPool or the map of the sounds it has loaded. */
@Suppress("UNCHECKED_CAST")
fun <T> audioField(audio: Any, name: String): T =
    AudioEngineImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.get(audio) as T

/** Polls [condition] every 10 ms of real time, for up to [ms] milliseconds. */
fun waitFor(ms: Long = 10_000, condition: () -> Boolean) {
    // Example: the default 10_000 ms gives 1000 checks, while a ms below 10 gives no checks and
    // fails at once. Time spent inside condition is not counted, so the real wait can run longer
    // than ms.
    repeat((ms / 10).toInt()) {
        if (condition()) return
        Thread.sleep(10)
    }
    // Throws IllegalStateException with the timeout in its message.
    error("condition not met in $ms ms")
}
