/*
 * Lists the auto-launch modes, each with a display label that includes an emoji.
 */
package com.renrolor.game.ui.simulator

enum class AutoLaunchMode(val label: String) {
    OFF("Off ❌"),
    SINGLE("Single 🎯"),
    CATEGORY("Category 📁"),
    RANDOM_ONE("Random 1-by-1 🎲"),
    CRACKER_SHOW("Cracker Show 🎉")
}
