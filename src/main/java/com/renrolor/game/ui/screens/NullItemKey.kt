package com.renrolor.game.ui.screens

/**
 * Key function that ignores its argument and always returns null.
 */
internal object NullItemKey : (Any?) -> Nothing? { override fun invoke(it: Any?) = null }
