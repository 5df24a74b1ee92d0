/*
 * Hosts the game's Compose screen tree and ties the injected game engine's start, resume, pause
 * and stop calls to the activity lifecycle. Hilt fills the four injected fields during
 * super.onCreate, so every later use, including the silent sign-in and the screen-off receiver,
 * relies on that call coming first. The engine is paused from two paths: onPause, and a runtime
 * receiver for screen-off broadcasts that is registered in onCreate and unregistered in onDestroy.
 * In this file, the renderer and festival manager are only passed down to the navigation
 * composable.
 */
package com.renrolor.game

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.renrolor.game.data.cloud.GpgsManager
import com.renrolor.game.domain.event.FestivalManager
import com.renrolor.game.engine.core.GameEngine
import com.renrolor.game.engine.renderer.RenrolorRenderer
import com.renrolor.game.ui.theme.RenrolorTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var gameEngine: GameEngine

    @Inject
    lateinit var renrolorRenderer: RenrolorRenderer

    @Inject
    lateinit var festivalManager: FestivalManager

    @Inject
    lateinit var gpgsManager: GpgsManager

    /**
     * Held in a field so the same instance is registered in onCreate and later unregistered in
     * onDestroy; screen-off broadcasts reach only receivers registered at runtime, not ones
     * declared in the manifest.
     */
    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The filter already limits delivery to screen-off, but this check keeps any other
            // intent from pausing the engine.
            if (intent?.action == Intent.ACTION_SCREEN_OFF) {
                gameEngine.pause()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Initialize Google Play Games Services silently
        gpgsManager.silentSignIn(this)

        // Register for screen off broadcasts to pause the game engine
        try {
            // If registration throws, the exception is swallowed and the engine is then paused
            // only through onPause.
            registerReceiver(screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        } catch (e: Exception) {
            // Registration failures are ignored
        }

        setContent {
            RenrolorTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    RenrolorAppNavigation(
                        renrolorRenderer = renrolorRenderer,
                        festivalManager = festivalManager
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        gameEngine.start()
    }

    override fun onResume() {
        super.onResume()
        gameEngine.resume()
    }

    override fun onPause() {
        super.onPause()
        gameEngine.pause()
    }

    override fun onStop() {
        super.onStop()
        gameEngine.stop()
    }

    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // as after a failed registration in onCreate. That case is ignored, and it runs before
        // super.onDestroy.
        try {
            unregisterReceiver(screenOffReceiver)
        } catch (e: Exception) {
            // Ignore if already unregistered
        }
        super.onDestroy()
    }
}
