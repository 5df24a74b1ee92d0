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
import com.renrolor.game.ui.viewmodel.GameViewModel

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

fun AppRule.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/**
 * From the start: the intro, the first-launch tutorial skipped (a test class sharing the sandbox of
 * an earlier one keeps its settings, so the tutorial may not come), then [item] from the menu's
 * Explore list.
 */
fun AppRule.openFestival(item: String) {
    waitUntil(30_000) { shows("Skip") || shows("Explore") }
    if (shows("Skip")) onNodeWithText("Skip").performClick()
    waitUntil(10_000) { shows("Explore") }
    onNodeWithText("Explore").performClick()
    onNodeWithText(item).performClick()
}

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
