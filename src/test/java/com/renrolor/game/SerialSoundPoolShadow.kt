package com.renrolor.game

import android.media.SoundPool
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSoundPool

/**
 * Robolectric's SoundPool shadow records each play in a plain list. The game plays its sounds from
 * Dispatchers.IO, so two plays at once could break that list, and the error surfaced in a later
 * test. This shadow takes the plays one at a time. It is registered in robolectric.properties.
 */
@Implements(SoundPool::class)
class SerialSoundPoolShadow : ShadowSoundPool() {
    @Implementation(minSdk = 34)
    @Synchronized
    override fun _play(soundID: Int, leftVolume: Float, rightVolume: Float, priority: Int, loop: Int, rate: Float, playerIId: Int): Int =
        super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId)
}
