package com.renrolor.game.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GameViewModel_HiltModules {
  private GameViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts GameViewModel into the ViewModel map under its class key. LazyClassKey keys by class
     * name, so the class is not loaded until it is looked up.
     */
    @Binds
    @IntoMap
    @LazyClassKey(GameViewModel.class)
    public abstract ViewModel binds(GameViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks GameViewModel's key as present in a second map; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(GameViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
