/*
 * Chooses which festival screen to show and lets that screen switch to another festival. The
 * starting FestivalType comes from a string argument and is kept in remembered Compose state; each
 * child screen gets a callback that writes that state, so a new type recomposes into the matching
 * screen.
 */
package com.renrolor.game.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.renrolor.game.core.utils.FestivalManager
import com.renrolor.game.core.utils.FestivalType
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.viewmodel.GameViewModel

@Composable
fun FestivalSpecialScreen(
    viewModel: GameViewModel,
    renderer: RenrolorRenderer,
    initialFestivalType: String = "CURRENT",
    onBackToMenu: () -> Unit
) {
    // remember has no key, so this block runs only on first composition; a later change to
    // initialFestivalType does not reset the festival.
    var activeFestivalState by remember {
        // "CURRENT" and "DEFAULT_CELEBRATION" both defer to FestivalManager; any other string must
        // match an enum constant name exactly, e.g. "COLOR_FESTIVAL".
        val type = if (initialFestivalType != "CURRENT" && initialFestivalType != "DEFAULT_CELEBRATION") {
            try {
                FestivalType.valueOf(initialFestivalType)
            } catch (e: Exception) {
                // A name like "colorfestival" makes valueOf throw, so the current festival is used
                // instead of crashing.
                FestivalManager.getCurrentFestival()
            }
        } else {
            FestivalManager.getCurrentFestival()
        }
        mutableStateOf(type)
    }

    when (activeFestivalState) {
        FestivalType.SKY_AIRSHOW -> {
            SkyAirshowScreen(
                viewModel = viewModel,
                renderer = renderer,
                onBackToMenu = onBackToMenu,
                onFestivalTypeChange = remember { { newType: FestivalType -> activeFestivalState = newType } }
            )
        }
        FestivalType.COLOR_FESTIVAL -> {
            ColorFestivalScreen(
                viewModel = viewModel,
                renderer = renderer,
                onBackToMenu = onBackToMenu,
                onFestivalTypeChange = remember { { newType: FestivalType -> activeFestivalState = newType } }
            )
        }
        FestivalType.FESTIVAL_OF_LIGHTS -> {
            FestivalOfLightsScreen(
                viewModel = viewModel,
                renderer = renderer,
                onBackToMenu = onBackToMenu,
                onFestivalTypeChange = remember { { newType: FestivalType -> activeFestivalState = newType } }
            )
        }
    }
}
