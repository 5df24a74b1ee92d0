package com.renrolor.game.engine.renderer;

import android.content.Context;

import com.renrolor.game.data.local.datastore.PreferencesDataStore;
import com.renrolor.game.domain.engine.IInputEngine;
import com.renrolor.game.engine.particle.AmbientParticles;
import com.renrolor.game.engine.particle.ParticlePool;
import com.renrolor.game.engine.scene.CrowdReactionSystem;
import com.renrolor.game.engine.scene.SceneManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds RenrolorRenderer from eight providers. The fields hold providers rather than instances, so
 * nothing is resolved until get() is called.
 */
public final class RenrolorRenderer_Factory implements Factory<RenrolorRenderer> {
  private final Provider<Context> contextProvider;

  private final Provider<ParticlePool> particlePoolProvider;

  private final Provider<AmbientParticles> ambientParticlesProvider;

  private final Provider<IInputEngine> inputEngineProvider;

  private final Provider<SceneManager> sceneManagerProvider;

  private final Provider<CrowdReactionSystem> crowdReactionSystemProvider;

  private final Provider<ScreenShake> screenShakeProvider;

  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  /**
   * The constructor only stores providers. A null provider is not rejected here; it fails later
   * with a NullPointerException inside get().
   */
  public RenrolorRenderer_Factory(Provider<Context> contextProvider,
      Provider<ParticlePool> particlePoolProvider,
      Provider<AmbientParticles> ambientParticlesProvider,
      Provider<IInputEngine> inputEngineProvider, Provider<SceneManager> sceneManagerProvider,
      Provider<CrowdReactionSystem> crowdReactionSystemProvider,
      Provider<ScreenShake> screenShakeProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.contextProvider = contextProvider;
    this.particlePoolProvider = particlePoolProvider;
    this.ambientParticlesProvider = ambientParticlesProvider;
    this.inputEngineProvider = inputEngineProvider;
    this.sceneManagerProvider = sceneManagerProvider;
    this.crowdReactionSystemProvider = crowdReactionSystemProvider;
    this.screenShakeProvider = screenShakeProvider;
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  /**
   * Each call resolves all eight providers left to right, in constructor order, and returns a new
   * renderer. Whether the dependencies themselves are shared depends on how their providers are
   * scoped.
   */
  @Override
  public RenrolorRenderer get() {
    return newInstance(contextProvider.get(), particlePoolProvider.get(), ambientParticlesProvider.get(), inputEngineProvider.get(), sceneManagerProvider.get(), crowdReactionSystemProvider.get(), screenShakeProvider.get(), preferencesDataStoreProvider.get());
  }

  public static RenrolorRenderer_Factory create(Provider<Context> contextProvider,
      Provider<ParticlePool> particlePoolProvider,
      Provider<AmbientParticles> ambientParticlesProvider,
      Provider<IInputEngine> inputEngineProvider, Provider<SceneManager> sceneManagerProvider,
      Provider<CrowdReactionSystem> crowdReactionSystemProvider,
      Provider<ScreenShake> screenShakeProvider,
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new RenrolorRenderer_Factory(contextProvider, particlePoolProvider, ambientParticlesProvider, inputEngineProvider, sceneManagerProvider, crowdReactionSystemProvider, screenShakeProvider, preferencesDataStoreProvider);
  }

  /**
   * Constructs directly from ready instances, skipping the providers. All eight parameter types
   * differ, so an argument in the wrong position fails to compile instead of being silently
   * swapped.
   */
  public static RenrolorRenderer newInstance(Context context, ParticlePool particlePool,
      AmbientParticles ambientParticles, IInputEngine inputEngine, SceneManager sceneManager,
      CrowdReactionSystem crowdReactionSystem, ScreenShake screenShake,
      PreferencesDataStore preferencesDataStore) {
    return new RenrolorRenderer(context, particlePool, ambientParticles, inputEngine, sceneManager, crowdReactionSystem, screenShake, preferencesDataStore);
  }
}
