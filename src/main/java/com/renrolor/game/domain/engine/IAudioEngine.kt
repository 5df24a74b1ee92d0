package com.renrolor.game.domain.engine

/**
 * Note that setVolumes takes the sound volume first and the music volume second, which is the
 * reverse of the property order above.
 */
interface IAudioEngine {
    val musicVolume: Float
    val soundVolume: Float
    var isMusicEnabled: Boolean
    var isSoundEnabled: Boolean

    fun setVolumes(sfxVolume: Float, musicVolume: Float)

    fun playSound(soundName: String, volume: Float = 1.0f, pitch: Float = 1.0f)
    /**
     * posX and posY come after the defaulted volume and pitch, so a caller that keeps those
     * defaults must pass the position by name.
     */
    fun playSound3D(soundName: String, volume: Float = 1.0f, pitch: Float = 1.0f, posX: Float, posY: Float)

    fun startMusic(musicName: String, loop: Boolean = true)
    fun stopMusic()

    fun startAmbient(ambientName: String, loop: Boolean = true)
    fun stopAmbient()

    /**
     * Starts the flight sound of a rocket at the given position.
     * Returns a stream id that can be used to update or stop the sound.
     */
    fun playFlightSound(soundName: String, posX: Float, posY: Float): Int
    /**
     * Stops the flight sound stream with the given id.
     */
    fun stopFlightSound(streamId: Int)
    /**
     * Updates the position of a rocket flight sound.
     */
    fun updateFlightSound(streamId: Int, posX: Float, posY: Float)

    /**
     * Pauses all audio playback.
     */
    fun pauseAll()

    /**
     * Resumes all paused audio playback.
     */
    fun resumeAll()

    /**
     * Releases the resources held by the audio engine.
     */
    fun release()
}
