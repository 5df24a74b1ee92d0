package com.renrolor.game.ui.viewmodel;

import com.renrolor.game.data.local.datastore.PreferencesDataStore;
import com.renrolor.game.domain.engine.IAudioEngine;
import com.renrolor.game.domain.engine.IInputEngine;
import com.renrolor.game.domain.repository.FireworkRepository;
import com.renrolor.game.domain.repository.MissionRepository;
import com.renrolor.game.domain.repository.PlayerProgressRepository;
import com.renrolor.game.engine.core.GameEngine;
import com.renrolor.game.engine.core.GameplayScene;
import com.renrolor.game.engine.input.HapticManager;
import com.renrolor.game.engine.input.LaunchController;
import com.renrolor.game.engine.particle.FireworkFactory;
import com.renrolor.game.engine.particle.ParticlePool;
import com.renrolor.game.engine.particle.ParticleSystem;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies GameViewModel with thirteen dependencies. Because the providers are stored unresolved,
 * collaborators such as the engine and the repositories are only looked up when a view model is
 * requested.
 */
public final class GameViewModel_Factory implements Factory<GameViewModel> {
  private final Provider<GameEngine> gameEngineProvider;

  private final Provider<GameplayScene> gameplaySceneProvider;

  private final Provider<IInputEngine> inputEngineProvider;

  private final Provider<IAudioEngine> audioEngineProvider;

  private final Provider<LaunchController> launchControllerProvider;

  private final Provider<PlayerProgressRepository> playerProgressRepositoryProvider;

  private final Provider<MissionRepository> missionRepositoryProvider;

  private final Provider<FireworkRepository> fireworkRepositoryProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  private final Provider<HapticManager> hapticManagerProvider;

  private final Provider<ParticlePool> particlePoolProvider;

  private final Provider<ParticleSystem> particleSystemProvider;

  private final Provider<FireworkFactory> fireworkFactoryProvider;

  /**
   * Stores providers only. A null provider is not rejected here and surfaces as a
   * NullPointerException on the first get().
   */
  public GameViewModel_Factory(Provider<GameEngine> gameEngineProvider,
      Provider<GameplayScene> gameplaySceneProvider, Provider<IInputEngine> inputEngineProvider,
      Provider<IAudioEngine> audioEngineProvider,
      Provider<LaunchController> launchControllerProvider,
      Provider<PlayerProgressRepository> playerProgressRepositoryProvider,
      Provider<MissionRepository> missionRepositoryProvider,
      Provider<FireworkRepository> fireworkRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<HapticManager> hapticManagerProvider, Provider<ParticlePool> particlePoolProvider,
      Provider<ParticleSystem> particleSystemProvider,
      Provider<FireworkFactory> fireworkFactoryProvider) {
    this.gameEngineProvider = gameEngineProvider;
    this.gameplaySceneProvider = gameplaySceneProvider;
    this.inputEngineProvider = inputEngineProvider;
    this.audioEngineProvider = audioEngineProvider;
    this.launchControllerProvider = launchControllerProvider;
    this.playerProgressRepositoryProvider = playerProgressRepositoryProvider;
    this.missionRepositoryProvider = missionRepositoryProvider;
    this.fireworkRepositoryProvider = fireworkRepositoryProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
    this.hapticManagerProvider = hapticManagerProvider;
    this.particlePoolProvider = particlePoolProvider;
    this.particleSystemProvider = particleSystemProvider;
    this.fireworkFactoryProvider = fireworkFactoryProvider;
  }

  /**
   * Resolves all thirteen providers in declaration order and builds a new view model each time.
   * Any sharing of the engine, pool or particle system between this view model and the renderer
   * comes from the providers' scoping, not from this class.
   */
  @Override
  public GameViewModel get() {
    return newInstance(gameEngineProvider.get(), gameplaySceneProvider.get(), inputEngineProvider.get(), audioEngineProvider.get(), launchControllerProvider.get(), playerProgressRepositoryProvider.get(), missionRepositoryProvider.get(), fireworkRepositoryProvider.get(), preferencesDataStoreProvider.get(), hapticManagerProvider.get(), particlePoolProvider.get(), particleSystemProvider.get(), fireworkFactoryProvider.get());
  }

  public static GameViewModel_Factory create(Provider<GameEngine> gameEngineProvider,
      Provider<GameplayScene> gameplaySceneProvider, Provider<IInputEngine> inputEngineProvider,
      Provider<IAudioEngine> audioEngineProvider,
      Provider<LaunchController> launchControllerProvider,
      Provider<PlayerProgressRepository> playerProgressRepositoryProvider,
      Provider<MissionRepository> missionRepositoryProvider,
      Provider<FireworkRepository> fireworkRepositoryProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider,
      Provider<HapticManager> hapticManagerProvider, Provider<ParticlePool> particlePoolProvider,
      Provider<ParticleSystem> particleSystemProvider,
      Provider<FireworkFactory> fireworkFactoryProvider) {
    return new GameViewModel_Factory(gameEngineProvider, gameplaySceneProvider, inputEngineProvider, audioEngineProvider, launchControllerProvider, playerProgressRepositoryProvider, missionRepositoryProvider, fireworkRepositoryProvider, preferencesDataStoreProvider, hapticManagerProvider, particlePoolProvider, particleSystemProvider, fireworkFactoryProvider);
  }

  /**
   * Direct construction path for callers that already hold instances. Argument order must mirror
   * the GameViewModel constructor; with every parameter type distinct, a mismatch is a compile
   * error.
   */
  public static GameViewModel newInstance(GameEngine gameEngine, GameplayScene gameplayScene,
      IInputEngine inputEngine, IAudioEngine audioEngine, LaunchController launchController,
      PlayerProgressRepository playerProgressRepository, MissionRepository missionRepository,
      FireworkRepository fireworkRepository, PreferencesDataStore preferencesDataStore,
      HapticManager hapticManager, ParticlePool particlePool, ParticleSystem particleSystem,
      FireworkFactory fireworkFactory) {
    return new GameViewModel(gameEngine, gameplayScene, inputEngine, audioEngine, launchController, playerProgressRepository, missionRepository, fireworkRepository, preferencesDataStore, hapticManager, particlePool, particleSystem, fireworkFactory);
  }
}
