package com.renrolor.game.ui.screens

// ===================================================================================
// --- DATA MODELS ---
// ===================================================================================

private enum class SettingsTab {
    /**
     * Private at top level, so only this file can use these tabs.
     */
    AUDIO, GRAPHICS, ACCESSIBILITY
}
