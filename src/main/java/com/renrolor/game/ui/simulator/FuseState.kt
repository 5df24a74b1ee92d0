/*
 * Names the three fuse states: idle, burning and exploded.
 */
package com.renrolor.game.ui.simulator

enum class FuseState { IDLE, BURNING, EXPLODED }
