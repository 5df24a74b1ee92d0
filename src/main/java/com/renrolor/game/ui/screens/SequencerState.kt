/*
 * Names two states, IDLE and PLAYING, with no data attached.
 */
package com.renrolor.game.ui.screens

enum class SequencerState { IDLE, PLAYING }
