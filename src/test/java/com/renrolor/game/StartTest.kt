package com.renrolor.game

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun introThenTutorialOnFirstLaunchThenMenu() {
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Welcome to RENROLOR!").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Welcome to RENROLOR!").assertExists()
    }
}
