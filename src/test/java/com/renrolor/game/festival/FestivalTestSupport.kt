package com.renrolor.game.festival

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.renrolor.game.MainActivity
import com.renrolor.game.data.local.datastore.PreferencesDataStore
import kotlinx.coroutines.runBlocking
import com.renrolor.game.ui.viewmodel.GameViewModel

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

fun AppRule.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/**
 * From the start: the intro, the first-launch tutorial skipped (it may not come when an earlier
 * test in this sandbox left it done), then [item] from the menu's Explore list.
 */
fun AppRule.openFestival(item: String) {
    waitUntil(30_000) { shows("Skip") || shows("Explore") }
    if (shows("Skip")) onNodeWithText("Skip").performClick()
    waitUntil(10_000) { shows("Explore") }
    onNodeWithText("Explore").performClick()
    onNodeWithText(item).performClick()
}

/**
 * The settings DataStore is one per process, so within a Robolectric sandbox it outlives the test:
 * after a test, the tutorial is marked unseen again for the tests that expect a first launch.
 */
fun AppRule.forgetTutorialDone() = runBlocking { PreferencesDataStore(activity.applicationContext).setFirstLaunchDone(false) }

val AppRule.viewModel get() = ViewModelProvider(activity)[GameViewModel::class.java]

/** The colour drawn at [p] in the node tagged [tag] (the test class needs GraphicsMode NATIVE). */
fun AppRule.pixel(tag: String, p: Offset): Int {
    waitForIdle()
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val origin = onNodeWithTag(tag).fetchSemanticsNode().positionInWindow
    return bitmap.getPixel((origin.x + p.x).toInt(), (origin.y + p.y).toInt())
}
