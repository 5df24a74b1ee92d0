package com.renrolor.game;

/**
 * Empty class with no fields or methods; only its type carries meaning.
 */
public final class RenrolorApplication_ComponentTreeDeps {
}
