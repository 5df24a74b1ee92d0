package com.renrolor.game.ui.screens

/**
 * Content-type function that ignores its argument and always returns null.
 */
internal object NullContentType : (Any?) -> Nothing? { override fun invoke(it: Any?) = null }
