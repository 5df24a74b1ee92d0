/*
 * Turns a per-item content-type function into a lookup by index, so a lazy list can ask by
 * position.
 */
package com.renrolor.game.ui.screens

internal class ItemContentTypeAt(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
