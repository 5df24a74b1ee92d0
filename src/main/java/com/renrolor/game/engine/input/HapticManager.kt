package com.renrolor.game.engine.input

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.renrolor.game.data.local.datastore.PreferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Short vibrations for launches and blooms, silent while haptics are off in Settings.
 */
@Singleton
class HapticManager @Inject constructor(
    @ApplicationContext context: Context,
    preferencesDataStore: PreferencesDataStore
) {
    private val vibrator: Vibrator? = context.getSystemService(Vibrator::class.java)
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Follows the saved setting; written by the collector and read on the loop and UI threads.
     */
    @Volatile
    var hapticsEnabled: Boolean = true
        private set

    init {
        scope.launch {
            preferencesDataStore.hapticsEnabledFlow.collect { hapticsEnabled = it }
        }
    }

    fun playSparklerTick() = vibrate(10L, 60)

    fun playPopCrackerClick() = vibrate(20L, 120)

    fun playCommonBloom() = vibrate(40L, 160)

    fun playEpicBloom() = vibrate(90L, 255)

    private fun vibrate(millis: Long, amplitude: Int) {
        if (!hapticsEnabled) return
        vibrator?.vibrate(VibrationEffect.createOneShot(millis, amplitude))
    }
}
