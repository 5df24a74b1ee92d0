/*
 * Turns a per-item key function into a lookup by index, so a lazy list can ask by position.
 */
package com.renrolor.game.ui.screens

internal class ItemKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
