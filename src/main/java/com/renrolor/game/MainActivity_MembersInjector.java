package com.renrolor.game;

import com.renrolor.game.data.cloud.GpgsManager;
import com.renrolor.game.domain.event.FestivalManager;
import com.renrolor.game.engine.core.GameEngine;
import com.renrolor.game.engine.renderer.RenrolorRenderer;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // Providers are held instead of instances, so every injectMembers call asks each provider again.
  // Whether that returns the same object depends on how the binding is scoped.
  private final Provider<GpgsManager> gpgsManagerProvider;

  private final Provider<GameEngine> gameEngineProvider;

  private final Provider<RenrolorRenderer> renrolorRendererProvider;

  private final Provider<FestivalManager> festivalManagerProvider;

  public MainActivity_MembersInjector(Provider<GpgsManager> gpgsManagerProvider,
      Provider<GameEngine> gameEngineProvider, Provider<RenrolorRenderer> renrolorRendererProvider,
      Provider<FestivalManager> festivalManagerProvider) {
    this.gpgsManagerProvider = gpgsManagerProvider;
    this.gameEngineProvider = gameEngineProvider;
    this.renrolorRendererProvider = renrolorRendererProvider;
    this.festivalManagerProvider = festivalManagerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<GpgsManager> gpgsManagerProvider,
      Provider<GameEngine> gameEngineProvider, Provider<RenrolorRenderer> renrolorRendererProvider,
      Provider<FestivalManager> festivalManagerProvider) {
    return new MainActivity_MembersInjector(gpgsManagerProvider, gameEngineProvider, renrolorRendererProvider, festivalManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Every get() runs right here. A binding that cannot be built therefore fails at injection
    // time, and fields later in this order stay unset.
    injectGpgsManager(instance, gpgsManagerProvider.get());
    injectGameEngine(instance, gameEngineProvider.get());
    injectRenrolorRenderer(instance, renrolorRendererProvider.get());
    injectFestivalManager(instance, festivalManagerProvider.get());
  }

  // These static setters write fields directly from another class in the package. MainActivity
  // must keep these fields non-private for the setters to compile.
  public static void injectGpgsManager(MainActivity instance, GpgsManager gpgsManager) {
    instance.gpgsManager = gpgsManager;
  }

  public static void injectGameEngine(MainActivity instance, GameEngine gameEngine) {
    instance.gameEngine = gameEngine;
  }

  public static void injectRenrolorRenderer(MainActivity instance, RenrolorRenderer renrolorRenderer) {
    instance.renrolorRenderer = renrolorRenderer;
  }

  public static void injectFestivalManager(MainActivity instance,
      FestivalManager festivalManager) {
    instance.festivalManager = festivalManager;
  }
}
