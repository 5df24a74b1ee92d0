/*
 * Turns an (index, item) key function into a lookup by index alone.
 */
package com.renrolor.game.ui.screens

internal class IndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
