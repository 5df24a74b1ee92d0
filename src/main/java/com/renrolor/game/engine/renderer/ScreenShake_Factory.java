package com.renrolor.game.engine.renderer;

import dagger.internal.Factory;

/**
 * ScreenShake needs no dependencies, so one stateless factory instance is shared.
 */
public final class ScreenShake_Factory implements Factory<ScreenShake> {
  @Override
  public ScreenShake get() {
    return newInstance();
  }

  public static ScreenShake_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScreenShake newInstance() {
    return new ScreenShake();
  }

  /**
   * The holder class defers creating the shared factory until create() is first called.
   */
  private static final class InstanceHolder {
    private static final ScreenShake_Factory INSTANCE = new ScreenShake_Factory();
  }
}
