/*
 * Reads the item at the index, so a bad index throws, then returns null as the content type.
 */
package com.renrolor.game.ui.screens

internal class ItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
