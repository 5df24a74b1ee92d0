package com.renrolor.game.ui.screens

/**
 * Maps a list index to its item's key; an out-of-range index throws.
 */
internal class ItemKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
