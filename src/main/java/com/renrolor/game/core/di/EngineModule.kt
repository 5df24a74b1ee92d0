/*
 * Binds the domain engine interfaces for audio, input and particles to their concrete
 * implementations, each as an app-wide singleton. Code that injects IAudioEngine, IInputEngine or
 * IParticleEngine gets one shared instance. Because these are @Binds methods, each implementation
 * class must be constructible by Hilt itself.
 */
package com.renrolor.game.core.di

import com.renrolor.game.domain.engine.IAudioEngine
import com.renrolor.game.domain.engine.IInputEngine
import com.renrolor.game.domain.engine.IParticleEngine
import com.renrolor.game.engine.audio.AudioEngineImpl
import com.renrolor.game.engine.input.InputEngineImpl
import com.renrolor.game.engine.particle.ParticleEngineImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class EngineModule {

    @Binds
    @Singleton
    abstract fun bindAudioEngine(audioEngineImpl: AudioEngineImpl): IAudioEngine

    @Binds
    @Singleton
    abstract fun bindInputEngine(inputEngineImpl: InputEngineImpl): IInputEngine

    @Binds
    @Singleton
    abstract fun bindParticleEngine(particleEngineImpl: ParticleEngineImpl): IParticleEngine
}
