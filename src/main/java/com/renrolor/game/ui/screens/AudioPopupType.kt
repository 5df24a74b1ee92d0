/*
 * Two audio popup states, one for muted and one for enabled.
 */
package com.renrolor.game.ui.screens

enum class AudioPopupType {
    MUTED, ENABLED
}
