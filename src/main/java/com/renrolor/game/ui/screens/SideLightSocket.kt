/*
 * A side socket record: its id, side, height and shape are fixed, while its on state, colour and
 * brightness can change.
 */
package com.renrolor.game.ui.screens

data class SideLightSocket(
    val id: Int,
    val isLeft: Boolean, // L or R
    val yRatio: Float,    // 0 .. 1
    val shape: SocketShape,
    var isOn: Boolean = false,
    var colorHex: String = "#FFD700",
    var brightness: Float = 0.8f
)
