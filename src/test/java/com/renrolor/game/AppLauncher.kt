package com.renrolor.game

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Starts the app in its host: launches MainActivity under Robolectric, lets it run for the
 * number of seconds in -Dapp.seconds (default 8) and writes what it shows to target/app.png.
 * Not a test of its own (its name keeps Surefire from running it with the tests).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp") // a phone's screen; Robolectric's default is 320x470 dp
class AppLauncher {
    @Test
    fun start() {
        // Frames come every 16 ms of the looper's clock, as on a device. Unpaused, Robolectric runs
        // each frame at once and moves its clock on, so the tutorial's endless animations would
        // never let the looper get idle.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val seconds = System.getProperty("app.seconds", "8").toLong()
        repeat((seconds * 10).toInt()) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // The intro's coroutine delays run on the wall clock, not the looper's, so real time
            // passes with it; past the intro (about 5 s) the tutorial or the menu shows.
            Thread.sleep(100)
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
