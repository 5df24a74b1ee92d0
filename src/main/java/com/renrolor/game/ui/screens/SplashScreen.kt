/*
 * Plays a timed fireworks show over a dark gradient, then calls onNavigateToMenu. A LaunchedEffect
 * keyed on Unit runs once per entry into composition: it resets the scene and engine, sets the
 * environment, fires five volleys through the launch controller with pauses between them, and
 * finally navigates. GameCanvas draws with the shared renderer and uses the view model's input
 * engine.
 */
package com.renrolor.game.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

import com.renrolor.game.engine.core.GameState
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.components.GameCanvas
import com.renrolor.game.ui.viewmodel.GameViewModel

import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    viewModel: GameViewModel,
    renderer: RenrolorRenderer,
    onNavigateToMenu: () -> Unit
) {
    // Timed firework sequence, then hand off to the menu
    LaunchedEffect(Unit) {
        // Session and particle state are cleared before the engine starts, so the show begins from
        // an empty scene.
        viewModel.gameplayScene.resetSession()
        viewModel.gameEngine.clearParticles()
        viewModel.gameEngine.start()
        viewModel.gameEngine.setGameState(GameState.SPLASH)
        
        renderer.activeEnvironmentId = "ENV006"
        // A short pause after setup comes before the first volley.
        delay(100)

        // 1.
        viewModel.launchController.launch("FW015", -1.2f, 7.5f)
        // Within each volley, the launches share the third argument and mirror the second around
        // zero, as with -1.2f and 1.2f here.
        viewModel.launchController.launch("FW020", 1.2f, 7.5f)
        delay(800)

        // 2.
        viewModel.launchController.launch("FW009", -0.6f, 8.0f)
        viewModel.launchController.launch("FW003", 0.0f, 8.4f)
        viewModel.launchController.launch("FW012", 0.6f, 8.0f)
        delay(1000)

        // 3.
        viewModel.launchController.launch("FW002", -1.0f, 7.8f)
        viewModel.launchController.launch("FW011", 1.0f, 7.8f)
        delay(900)

        // 4.
        viewModel.launchController.launch("FW007", -0.3f, 8.2f)
        viewModel.launchController.launch("FW008", 0.3f, 8.2f)
        delay(1000)

        // 5. Finale
        viewModel.launchController.launch("FW018", -0.5f, 8.5f)
        viewModel.launchController.launch("FW019", 0.5f, 8.5f)
        viewModel.launchController.launch("FW010", 0.0f, 8.8f)
        // The pauses total 5200 ms (100 + 800 + 1000 + 900 + 1000 + 1400), so the finale gets the
        // longest wait before leaving.
        delay(1400)

        // If the screen leaves composition earlier, Compose cancels this coroutine, so this call
        // never runs.
        onNavigateToMenu()
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Dark vertical gradient background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFF0F1123),
                            Color(0xFF1B1437),
                            Color(0xFF0A0818)
                        )
                    )
                )
        )

        // Fireworks rendered on top of the background
        GameCanvas(
            renderer = renderer,
            inputEngine = viewModel.inputEngine,
            modifier = Modifier.fillMaxSize()
        )
    }
}
