package com.renrolor.game.engine.scene;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies a SceneManager that needs only a Context. The context is fetched from the provider on
 * every get(), not captured once.
 */
public final class SceneManager_Factory implements Factory<SceneManager> {
  private final Provider<Context> contextProvider;

  public SceneManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SceneManager get() {
    return newInstance(contextProvider.get());
  }

  public static SceneManager_Factory create(Provider<Context> contextProvider) {
    return new SceneManager_Factory(contextProvider);
  }

  public static SceneManager newInstance(Context context) {
    return new SceneManager(context);
  }
}
