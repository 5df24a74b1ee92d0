package com.renrolor.game.engine.core

/**
 * Defines the primary screens/states of the game.
 */
enum class GameState {
    /** Initial splash state */
    SPLASH,
    /** Main Menu state */
    MENU,
    /** Free play mode */
    FREE_PLAY,
    /** Campaign mission mode */
    CAMPAIGN,
    /** Show creator state */
    SHOW_CREATOR,
    /** Simulator state, with adjustable time scale and pause */
    SIMULATOR
}
