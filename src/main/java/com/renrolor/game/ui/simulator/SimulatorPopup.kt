/*
 * Lists the simulator popup kinds, with NONE as its own value.
 */
package com.renrolor.game.ui.simulator

enum class SimulatorPopup { NONE, SETTINGS, WEATHER, CAMERA, TOOLS }
