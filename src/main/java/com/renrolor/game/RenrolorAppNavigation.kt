package com.renrolor.game

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renrolor.game.domain.event.FestivalManager
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.screens.FestivalSpecialScreen
import com.renrolor.game.ui.screens.GameplayScreen
import com.renrolor.game.ui.screens.MainMenuScreen
import com.renrolor.game.ui.screens.MissionMapScreen
import com.renrolor.game.ui.screens.OnboardingScreen
import com.renrolor.game.ui.screens.SettingsScreen
import com.renrolor.game.ui.screens.ShopScreen
import com.renrolor.game.ui.screens.ShowCreatorScreen
import com.renrolor.game.ui.screens.SplashScreen
import com.renrolor.game.ui.simulator.SimulatorScreen
import com.renrolor.game.ui.viewmodel.GameViewModel

/**
 * The app's screens as a plain state switch on a route string: the intro show first, then the
 * tutorial while the first launch is not done, else the main menu, which reaches the rest. Routes
 * are the menu's (see MainMenuScreen) plus "splash", "first_tutorial" and "mission/<id>".
 */
@Composable
fun RenrolorAppNavigation(
    renrolorRenderer: RenrolorRenderer,
    festivalManager: FestivalManager
) {
    val viewModel: GameViewModel = viewModel()
    val firstLaunchDone by viewModel.firstLaunchDone.collectAsState()
    var route by rememberSaveable { mutableStateOf("splash") }
    // The screen that opened Settings, shown again on its back.
    var settingsReturn by rememberSaveable { mutableStateOf("menu") }
    var splashDone by remember { mutableStateOf(false) }

    // The engine may have been stopped (the pause menu's exit does so), so it is started before
    // each destination shows.
    val navigate: (String) -> Unit = { to ->
        viewModel.gameEngine.start()
        route = to
    }

    // No route is chosen while the first-launch flag is still loading (null).
    LaunchedEffect(splashDone, firstLaunchDone) {
        val done = firstLaunchDone
        if (splashDone && route == "splash" && done != null) {
            navigate(if (done) "menu" else "first_tutorial")
        }
    }

    // From a sub-screen back goes to the menu (a mission to the mission list); the menu handles
    // its own back with the exit dialog.
    BackHandler(enabled = route != "splash" && route != "menu") {
        navigate(
            when {
                route == "settings" -> settingsReturn
                route.startsWith("mission/") -> "campaign"
                else -> "menu"
            }
        )
    }

    val toMenu = { navigate("menu") }
    val openSettings = {
        settingsReturn = route
        navigate("settings")
    }
    key(route) {
        when {
            route == "splash" -> SplashScreen(viewModel, renrolorRenderer, onNavigateToMenu = { splashDone = true })
            route == "first_tutorial" -> OnboardingScreen(isFromMenu = false, onFinished = {
                viewModel.markOnboardingComplete()
                navigate("menu")
            })
            route == "tutorial" -> OnboardingScreen(isFromMenu = true, onFinished = toMenu)
            route == "menu" -> MainMenuScreen(viewModel, festivalManager, onNavigate = { if (it == "settings") openSettings() else navigate(it) })
            route == "settings" -> SettingsScreen(viewModel, onNavigateBack = { navigate(settingsReturn) })
            route == "free_play" -> GameplayScreen(
                viewModel = viewModel,
                renderer = renrolorRenderer,
                isCampaignMode = false,
                missionId = null,
                onExitToMenu = toMenu,
                onOpenSettings = openSettings,
                onNextMission = { id -> navigate("mission/$id") }
            )
            route.startsWith("mission/") -> GameplayScreen(
                viewModel = viewModel,
                renderer = renrolorRenderer,
                isCampaignMode = true,
                missionId = route.removePrefix("mission/"),
                onExitToMenu = { navigate("campaign") },
                onOpenSettings = openSettings,
                onNextMission = { id -> navigate("mission/$id") }
            )
            route == "campaign" -> MissionMapScreen(
                viewModel = viewModel,
                onStartMission = { id -> navigate("mission/$id") },
                onBackToMenu = toMenu
            )
            route == "simulator" -> SimulatorScreen(viewModel, renrolorRenderer, onBackToMenu = toMenu)
            route == "show_creator" -> ShowCreatorScreen(viewModel, renrolorRenderer, onBackToMenu = toMenu)
            route == "shop" -> ShopScreen(viewModel, onBackToMenu = toMenu)
            route.startsWith("festival/") -> FestivalSpecialScreen(
                viewModel = viewModel,
                renderer = renrolorRenderer,
                initialFestivalType = route.removePrefix("festival/"),
                onBackToMenu = toMenu
            )
        }
    }
}
