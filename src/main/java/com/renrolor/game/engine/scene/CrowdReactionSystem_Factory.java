package com.renrolor.game.engine.scene;

import com.renrolor.game.domain.engine.IAudioEngine;
import com.renrolor.game.engine.core.GameplayScene;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies a CrowdReactionSystem wired to the gameplay scene and the audio engine.
 */
public final class CrowdReactionSystem_Factory implements Factory<CrowdReactionSystem> {
  private final Provider<GameplayScene> gameplaySceneProvider;

  private final Provider<IAudioEngine> audioEngineProvider;

  public CrowdReactionSystem_Factory(Provider<GameplayScene> gameplaySceneProvider,
      Provider<IAudioEngine> audioEngineProvider) {
    this.gameplaySceneProvider = gameplaySceneProvider;
    this.audioEngineProvider = audioEngineProvider;
  }

  /**
   * Every call builds a new system. The scene provider is resolved before the audio provider,
   * which matters only if either lookup has side effects.
   */
  @Override
  public CrowdReactionSystem get() {
    return newInstance(gameplaySceneProvider.get(), audioEngineProvider.get());
  }

  public static CrowdReactionSystem_Factory create(
      Provider<GameplayScene> gameplaySceneProvider, Provider<IAudioEngine> audioEngineProvider) {
    return new CrowdReactionSystem_Factory(gameplaySceneProvider, audioEngineProvider);
  }

  public static CrowdReactionSystem newInstance(GameplayScene gameplayScene,
      IAudioEngine audioEngine) {
    return new CrowdReactionSystem(gameplayScene, audioEngine);
  }
}
