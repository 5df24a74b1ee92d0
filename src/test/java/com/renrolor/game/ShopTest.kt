/*
 * Buys and selects skins in the Shop and checks that they survive a restart. The coins are set to
 * 450 through the view model's repository. Purchases are then made through the UI while the
 * balance shown drops from 450 to 250 to 0. Once the coins run out, a 300-coin skin can't be
 * bought from the screen or through the view model. A recreate after clearing the view model store
 * makes the new GameViewModel read skins and coins back from storage.
 */
package com.renrolor.game

import com.renrolor.game.StartKit.freshInstallPrefs
import com.renrolor.game.StartKit.prefs
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.renrolor.game.domain.model.PlayerProgress
import com.renrolor.game.ui.viewmodel.GameViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The settings store lives as long as the process: the tutorial is marked done so the intro
    // leads to the menu, and a fresh install's settings are put back for the tests that follow.
    @Before
    fun tutorialDone() {
        runBlocking { prefs().setFirstLaunchDone(true) }
    }

    @After
    fun freshInstall() = freshInstallPrefs()

    /**
     * Polls for up to 30 seconds until any node matches, since the node may not be composed yet
     * when the step starts.
     */
    private fun waitFor(matcher: SemanticsMatcher) = rule.waitUntil(30_000) {
        rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openFromMenu(button: String): GameViewModel {
        waitFor(hasText(button))
        rule.onNodeWithText(button).performClick()
        return ViewModelProvider(rule.activity)[GameViewModel::class.java]
    }

    /**
     * Matches a node with this label that has a sibling showing the skin's name, so a price,
     * Active or Select button is tied to its own skin card.
     */
    private fun button(label: String, skin: String) = hasText(label) and hasAnySibling(hasText(skin))

    @Test
    fun skinsAreBoughtWhileCoinsSufficeRefusedWhenShortAndTheSelectedOneStaysActiveAfterRestart() {
        val viewModel = openFromMenu("Shop")
        runBlocking {
            // With no saved progress yet, a new PlayerProgress of a 1 and zeros is used; copy
            // keeps the other fields and sets only the coins.
            val progress = viewModel.playerProgressRepository.getPlayerProgressOneShot() ?: PlayerProgress(1, 0, 0, 0, 0, 0, 0, 0)
            viewModel.playerProgressRepository.savePlayerProgress(progress.copy(totalFestivalCoins = 450))
        }
        waitFor(hasText("🪙 450"))

        waitFor(button("200", "Terracotta Cone"))
        // performScrollTo brings the card into view in the scrolling list before the click.
        rule.onNode(button("200", "Terracotta Cone")).performScrollTo().performClick()
        // 450 - 200 = 250, and the bought skin becomes Active at once.
        waitFor(hasText("🪙 250"))
        waitFor(button("Active", "Terracotta Cone"))
        rule.onNode(button("250", "Robotic Tripod")).performScrollTo().performClick()
        // 250 - 250 = 0, so nothing is left for the 300-coin skin.
        waitFor(hasText("🪙 0"))
        waitFor(button("Active", "Robotic Tripod"))

        // Short of coins: the price is not offered, and the view model refuses the purchase too.
        rule.onNode(button("300", "Missile Rack")).assertIsNotEnabled()
        // Called directly to check that the view model refuses it too; the skin and coin checks
        // after the restart show that nothing changed.
        viewModel.unlockSkin("MISSILE_RACK", 300)

        rule.onNode(button("Select", "Terracotta Cone")).performScrollTo().performClick()
        waitFor(button("Active", "Terracotta Cone"))
        // A restart: the view model goes too, so the new one reads skins and coins from storage.
        rule.activity.viewModelStore.clear()
        rule.activityRule.scenario.recreate()
        waitFor(button("Active", "Terracotta Cone"))
        rule.onNode(button("Select", "Robotic Tripod")).assertExists()
        rule.onNode(button("300", "Missile Rack")).assertIsNotEnabled()
        val restarted = ViewModelProvider(rule.activity)[GameViewModel::class.java]
        // The unlocked skins are kept as one comma-joined string in the order they were bought.
        assertEquals("TERRACOTTA_CONE,ROBOTIC_TRIPOD", restarted.unlockedSkins.value)
        // 0 confirms that the refused purchase took no coins.
        assertEquals(0, restarted.playerProgress.value?.totalFestivalCoins)
    }
}
