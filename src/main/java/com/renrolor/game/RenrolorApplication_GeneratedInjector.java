package com.renrolor.game;

/**
 * SingletonC implements this, so the root component can inject RenrolorApplication.
 */
public interface RenrolorApplication_GeneratedInjector {
  void injectRenrolorApplication(RenrolorApplication renrolorApplication);
}
