/*
 * Shows a swipeable onboarding walkthrough built from a fixed list of five pages, each with an
 * emoji, title, description, accent color and background gradient. The pager's current page drives
 * everything outside the pager: the full-screen gradient, the dot indicator's accent, the action
 * button's color and label, and whether the Skip/Exit link appears. Tapping the button on a
 * non-last page launches advanceToNextPage with the pager state, while the button on the last
 * page, the Skip link and the hardware back key all call onFinished. isFromMenu changes only
 * button and link labels. Bouncing emoji, pulsing button and twinkling sparkles come from infinite
 * transitions that run for as long as their composables stay in composition.
 */
package com.renrolor.game.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.EaseInOutQuad
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// ─── Page Data Model ──────────────────────────────────────────────────────────
private data class OnboardingPage(
    val emoji: String,
    val title: String,
    val description: String,
    val accentColor: Color,
    val bgGradient: List<Color>
)

// ─── Page Definitions ─────────────────────────────────────────────────────────
private val onboardingPages = listOf(
    OnboardingPage(
        emoji = "🎆",
        title = "Welcome to RENROLOR!",
        description = "Light up the dark night sky with beautiful, colorful fireworks! 🪔",
        accentColor = Color(0xFFFFD700),
        bgGradient = listOf(Color(0xFF0D0625), Color(0xFF1A0A3E), Color(0xFF0D0625))
    ),
    OnboardingPage(
        emoji = "👆",
        title = "Tap to Launch!",
        description = "Touch the screen to shoot rockets! Watch them explode with sparks! ✨",
        accentColor = Color(0xFFFF6B35),
        bgGradient = listOf(Color(0xFF0A1520), Color(0xFF1E0A2E), Color(0xFF0A1520))
    ),
    OnboardingPage(
        emoji = "⚡",
        title = "Swipe to Slice!",
        description = "Drag your finger across targets to slice them instantly when rockets run dry! 🔪",
        accentColor = Color(0xFF00FFCC),
        bgGradient = listOf(Color(0xFF051D1A), Color(0xFF0C2E24), Color(0xFF051D1A))
    ),
    OnboardingPage(
        emoji = "⭐",
        title = "Earn Sparkles!",
        description = "Make big firework combos to collect Sparkles and unlock new rockets! 🏆",
        accentColor = Color(0xFFFF3CAC),
        bgGradient = listOf(Color(0xFF0A0E20), Color(0xFF200A2E), Color(0xFF0A0E20))
    ),
    OnboardingPage(
        emoji = "🎮",
        title = "Choose Your Mode!",
        description = "Play FREE PLAY for unlimited fun, or CAMPAIGN to complete 30 missions! 🏆",
        accentColor = Color(0xFF00E5FF),
        bgGradient = listOf(Color(0xFF050D1A), Color(0xFF0A1E2E), Color(0xFF050D1A))
    )
)

// ─── Main Composable ──────────────────────────────────────────────────────────
@Composable
fun OnboardingScreen(
    isFromMenu: Boolean = false,
    onFinished: () -> Unit
) {
    // The page count is read through a lambda from onboardingPages, so the pager has five pages,
    // indices 0 to 4, and any page added to the list is picked up with no other change.
    val pagerState = rememberPagerState(pageCount = { onboardingPages.size })
    val scope = rememberCoroutineScope()
    // Derived from currentPage on each recomposition, so with five pages it is true only at index
    // 4; it selects the button's label and pulse, the click branch, and whether the Skip link is
    // shown.
    val isLastPage = pagerState.currentPage == onboardingPages.lastIndex

    // Hardware back dismisses too
    BackHandler { onFinished() }

    // Children are drawn in declaration order, so the gradient sits at the back, the sparkles over
    // it and the content column on top; the solid fill matches the first page's outer gradient
    // color.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0D0625)),
        contentAlignment = Alignment.TopStart
    ) {
        // ── Dynamic background gradient ──────────────────────────────────
        val currentPage = onboardingPages[pagerState.currentPage]
        // The gradient swaps as soon as currentPage changes, with no crossfade between pages; the
        // radius is in pixels, not dp.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = currentPage.bgGradient,
                        radius = 1400f
                    )
                )
        )

        // ── Floating background sparkles ─────────────────────────────────
        FloatingSparkles()

        // ── Content Layout ──────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .widthIn(max = 460.dp)
                .heightIn(max = 840.dp)
                .align(Alignment.Center)
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Weighted children share the height left after the fixed spacers, indicator and
            // button are measured, in a 0.08 to 1 ratio with the pager, so about 7.4% of that
            // space goes above the pager.
            Spacer(modifier = Modifier.weight(0.08f)) // Minimal top spacing

            // ── Pager ───────────────────────────────────────────────────
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
                userScrollEnabled = true
            ) { index ->
                val page = onboardingPages[index]
                // Each composed page creates its own infinite transitions, so pages kept around by
                // the pager animate independently.
                OnboardingPageContent(page = page)
            }

            // Together with the spacers below, this gap keeps a fixed distance between the pager,
            // dots, button and link, so only the weighted spacer and the pager absorb changes in
            // screen height.
            Spacer(modifier = Modifier.height(24.dp))

            // ── Page Indicator Dots ──────────────────────────────────────
            PageDotIndicators(
                pageCount = onboardingPages.size,
                currentPage = pagerState.currentPage,
                accentColor = currentPage.accentColor
            )

            Spacer(modifier = Modifier.height(32.dp))

            // ── Action Button ────────────────────────────────────────────
            ActionButton(
                isLastPage = isLastPage,
                isFromMenu = isFromMenu,
                accentColor = currentPage.accentColor,
                onClick = {
                    if (isLastPage) {
                        // Only reachable when the button shows the last-page label, so finishing
                        // through the button always happens from index 4.
                        onFinished()
                    } else {
                        // The call runs in a coroutine from the remembered scope, which is
                        // cancelled when this screen leaves composition, so a page change still in
                        // progress stops with it.
                        scope.launch { advanceToNextPage(pagerState) }
                    }
                }
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Skip/Exit button
            Box(
                modifier = Modifier.height(36.dp),
                contentAlignment = Alignment.Center
            ) {
                // The 36dp box stays in the layout even when the link is hidden, so the button and
                // dots above do not shift when the last page is reached.
                if (!isLastPage) {
                    // The label depends only on isFromMenu, and a tap finishes at once from any
                    // page before the last.
                    Text(
                        text = if (isFromMenu) "Exit Guide" else "Skip",
                        color = Color(0x88FFFFFF),
                        fontSize = 14.sp,
                        modifier = Modifier
                            .clickable { onFinished() }
                            .padding(horizontal = 24.dp, vertical = 4.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

// ─── Single Page Content Card ─────────────────────────────────────────────────
@Composable
private fun OnboardingPageContent(page: OnboardingPage) {
    // ── Bounce animation for the emoji ──────────────────────────────────
    val infiniteTransition = rememberInfiniteTransition(label = "emojiAnim")
    // Values are later used as dp, and negative moves the emoji up; one sweep to -18 takes 900ms
    // and the reverse brings it back, so a full bounce lasts 1800ms.
    val bounceY by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -18f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bounce"
    )
    // The rings below multiply this value, so the outer ring's alpha swings between 0.12 and 0.36
    // and the inner ring's between 0.075 and 0.225 over a 2400ms cycle.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = EaseInOutQuad),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow"
    )
    // Shares the bounce's 900ms duration and easing, so the emoji reaches 1.12 scale exactly at
    // its highest point of -18dp.
    val emojiScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.12f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "emojiScale"
    )

    // Fills the pager page and centers vertically, so the card sits in the middle of whatever
    // height the pager's weight gives it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ── Glowing orb + Emoji ──────────────────────────────────────────
        Box(
            modifier = Modifier.size(180.dp),
            contentAlignment = Alignment.Center
        ) {
            // Outer glow ring
            Box(
                modifier = Modifier
                    .size(180.dp)
                    .alpha(glowAlpha * 0.4f)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(page.accentColor.copy(alpha = 0.6f), Color.Transparent)
                        ),
                        CircleShape
                    )
            )
            // Inner glow ring
            Box(
                modifier = Modifier
                    .size(130.dp)
                    .alpha(glowAlpha * 0.25f)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(page.accentColor, Color.Transparent)
                        ),
                        CircleShape
                    )
            )
            // Emoji container
            Box(
                modifier = Modifier
                    .size(110.dp)
                    .background(Color(0x22FFFFFF), CircleShape)
                    .border(
                        1.5.dp,
                        Brush.linearGradient(listOf(page.accentColor.copy(alpha = 0.8f), Color.White.copy(alpha = 0.2f))),
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The offset is applied before the scale, so the glyph rises and grows together
                // around its own center.
                Text(
                    text = page.emoji,
                    fontSize = 54.sp,
                    modifier = Modifier
                        .offset(y = bounceY.dp)
                        .scale(emojiScale)
                )
            }
        }

        Spacer(modifier = Modifier.height(36.dp))

        // ── Title ────────────────────────────────────────────────────────
        Text(
            text = page.title,
            fontSize = 28.sp,
            fontWeight = FontWeight.ExtraBold,
            color = Color.White,
            textAlign = TextAlign.Center,
            letterSpacing = 0.5.sp,
            lineHeight = 36.sp
        )

        Spacer(modifier = Modifier.height(16.dp))

        // ── Description in a card ────────────────────────────────────────
        Box(
            modifier = Modifier
                .background(Color(0x1AFFFFFF), RoundedCornerShape(20.dp))
                .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(20.dp))
                .padding(horizontal = 24.dp, vertical = 14.dp)
        ) {
            // The 0xDD alpha slightly dims the description against the full-white title.
            Text(
                text = page.description,
                fontSize = 16.sp,
                color = Color(0xDDFFFFFF),
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Medium,
                lineHeight = 24.sp
            )
        }
    }
}

// ─── Page Dot Indicators ──────────────────────────────────────────────────────
@Composable
private fun PageDotIndicators(pageCount: Int, currentPage: Int, accentColor: Color) {
    // Dots are spaced 10dp apart and centered vertically, so the taller layout of no dot changes
    // the row height, since all dots are 8dp high.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The animated states inside the loop are tied to each iteration's call position, which
        // stays stable because pageCount does not change while the screen is shown.
        for (i in 0 until pageCount) {
            val isSelected = i == currentPage
            // The selected dot widens from 8dp to 28dp; a damping ratio of 0.5 lets the width
            // overshoot slightly before settling.
            val dotWidth by animateDpAsState(
                targetValue = if (isSelected) 28.dp else 8.dp,
                animationSpec = spring(dampingRatio = 0.5f),
                label = "dotWidth"
            )
            // Uses the default animation spec, so fading and widening finish at different times.
            val dotAlpha by animateFloatAsState(
                targetValue = if (isSelected) 1f else 0.4f,
                label = "dotAlpha"
            )
            // A 4dp corner radius on an 8dp height rounds both ends fully, so unselected dots look
            // like circles and the selected one like a pill.
            Box(
                modifier = Modifier
                    .height(8.dp)
                    .width(dotWidth)
                    .alpha(dotAlpha)
                    .clip(RoundedCornerShape(4.dp))
                    .background(if (isSelected) accentColor else Color.White)
            )
        }
    }
}

// ─── Action Button ────────────────────────────────────────────────────────────
@Composable
private fun ActionButton(
    isLastPage: Boolean,
    isFromMenu: Boolean,
    accentColor: Color,
    onClick: () -> Unit
) {
    // The pulse runs on every page but is applied to the button's scale only on the last page.
    val infiniteTransition = rememberInfiniteTransition(label = "btnPulse")
    val btnScale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.04f,
        animationSpec = infiniteRepeatable(
            animation = tween(700, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "btnScale"
    )

    // The combined condition must come first: on the last page opened from the menu the label is
    // "Exit Guide 🎆"; on the last page otherwise it is "🎆  Let's Play!", and every earlier page
    // shows "Next  ➜".
    val buttonText = when {
        isLastPage && isFromMenu -> "Exit Guide 🎆"
        isLastPage -> "🎆  Let's Play!"
        else -> "Next  ➜"
    }

    // The gradient's end color cuts only the red channel by 30%, e.g. accent 0xFFFF6B35 has red
    // 1.0 and ends at red 0.7 with green and blue unchanged; scale comes before background and
    // border, so the whole pill, outline included, grows with the pulse.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.78f)
            .height(60.dp)
            .scale(if (isLastPage) btnScale else 1f)
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(accentColor, accentColor.copy(red = (accentColor.red * 0.7f).coerceIn(0f, 1f)))
                ),
                shape = RoundedCornerShape(30.dp)
            )
            .border(
                width = 1.5.dp,
                color = Color.White.copy(alpha = 0.35f),
                shape = RoundedCornerShape(30.dp)
            )
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // The Row centers a single Text, so the label stays centered however wide the button is.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = buttonText,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 0.5.sp
            )
        }
    }
}

// ─── Floating Sparkles Background Effect ─────────────────────────────────────
@Composable
private fun FloatingSparkles() {
    // Generate sparkle positions and delays using fixed data
    val sparkleData = remember {
        // Each triple is horizontal fraction, vertical fraction and delay in milliseconds;
        // remember keeps the same list across recompositions.
        listOf(
            Triple(0.08f, 0.12f, 0), Triple(0.85f, 0.08f, 300), Triple(0.15f, 0.55f, 600),
            Triple(0.92f, 0.42f, 150), Triple(0.5f, 0.05f, 450), Triple(0.72f, 0.72f, 750),
            Triple(0.28f, 0.82f, 200), Triple(0.62f, 0.25f, 550), Triple(0.38f, 0.35f, 100),
            Triple(0.95f, 0.65f, 400)
        )
    }

    // The box fills the whole screen, so each star's fractions are measured against full width and
    // height.
    Box(modifier = Modifier.fillMaxSize()) {
        // The triple is destructured in order, and the index picks the glyph.
        sparkleData.forEachIndexed { i, (xFrac, yFrac, delay) ->
            val sparkleChars = listOf("✨", "⭐", "🌟", "💫", "✦")
            // With ten entries and five glyphs, each glyph is used twice, e.g. index 7 gives 7 % 5
            // = 2 and the third glyph.
            val char = sparkleChars[i % sparkleChars.size]
            // Each star lays out its own full-size box and offsets itself within it, so stars
            // overlap freely without affecting one another's position.
            FloatingStar(
                emoji = char,
                xFraction = xFrac,
                yFraction = yFrac,
                delayMillis = delay
            )
        }
    }
}

/**
 * Draws one glyph at a fractional position and fades and scales it forever, deriving both
 * durations from its position so that no two stars pulse in step.
 */
@Composable
private fun FloatingStar(
    emoji: String,
    xFraction: Float,
    yFraction: Float,
    delayMillis: Int
) {
    // The label only names the transition for tooling and has no effect on the animation itself.
    val infiniteTransition = rememberInfiniteTransition(label = "star${xFraction}")
    // Duration grows with horizontal position, e.g. xFraction 0.85 gives 510 + 1800 = 2310ms per
    // sweep; the delay is part of the tween, so it is applied again on every repeat, not just
    // once.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.1f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                easing = EaseInOutSine,
                durationMillis = (600 * xFraction).toInt() + 1800,
                delayMillis = delayMillis
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "starAlpha"
    )
    // Duration follows vertical position instead, e.g. yFraction 0.08 gives 32 + 2000 = 2032ms, so
    // fade and scale drift out of phase; the extra 100ms delay keeps the two from starting
    // together.
    val scale by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                easing = EaseInOutQuad,
                durationMillis = (400 * yFraction).toInt() + 2000,
                delayMillis = delayMillis + 100
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "starScale"
    )

    // The constraints give the full available width and height, so the same fractions land in the
    // same relative spots on any screen size.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Multiplying by the fraction gives a dp position, e.g. 0.5 on a 400dp-wide screen is
        // 200dp from the left.
        val xDp = maxWidth * xFraction
        val yDp = maxHeight * yFraction

        // The offset places the glyph's top-left corner at the computed point, and the scale then
        // acts around the glyph's own center, so pulsing never moves it.
        Text(
            text = emoji,
            fontSize = 16.sp,
            modifier = Modifier
                .offset(x = xDp, y = yDp)
                .alpha(alpha)
                .scale(scale)
        )
    }
}
